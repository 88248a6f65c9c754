/*
 * Receives STOMP frames from the device queue, chooses a payload class from the type header and
 * acts on the decoded message. IO commands go to matching boxes and are logged. Status requests
 * are answered on a reply destination. Notifications and spoken texts are shown on screen, with an
 * optional alarm sound. Print jobs are sent to a named local printer. Replies go through the
 * session set by setStompSession, and the IO log service receives the same session. Box lists, the
 * sound card name and the print mode all come from the settings service.
 */
package be.garlevel.fireplug.services.stomp.subscriptions;

import be.garlevel.fireplug.Notifications;
import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.services.SettingsService;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.IOStatusCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.Notification;
import be.garlevel.fireplug.services.stomp.subscriptions.messages.SpeakCommand;
import be.garlevel.fireplug.services.stomp.subscriptions.print.PrintCommand;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.Sides;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.Mixer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.printing.PDFPageable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.stereotype.Component;

@Component
public class DeviceQueueHandler implements StompFrameHandler {

    private static final Logger logger = LoggerFactory.getLogger(DeviceQueueHandler.class);
    /**
     * Not final, because it is supplied after construction through setStompSession; it is null
     * until then.
     */
    private StompSession stompSession;
    private final IoLogService ioLogService;
    private final PrintLogService printLogService;
    private final SettingsService settingsService;

    public DeviceQueueHandler(final SettingsService settingsService, final IoLogService ioLogService,
                              final PrintLogService printLogService) {
        this.ioLogService = ioLogService;
        this.printLogService = printLogService;
        this.settingsService = settingsService;

    }

    /**
     * Also passes the session to the IO log service, so both use the same connection.
     */
    public void setStompSession(StompSession stompSession) {
        this.stompSession = stompSession;
        this.ioLogService.setStompSession(stompSession);
    }

    @Override
    public Type getPayloadType(final StompHeaders headers) {
        // Dispatch on the type header. A missing or unknown type yields Object, which matches none
        // of the branches in handleFrame, so that frame is only logged.
        if ("IO".equals(headers.getFirst("type"))) {
            return IOCommand.class;
        }
        if ("IOSTATUS".equals(headers.getFirst("type"))) {
            return IOStatusCommand.class;
        }
        if ("NOTIFICATION".equals(headers.getFirst("type"))) {
            return Notification.class;
        }
        if ("PRINT".equals(headers.getFirst("type"))) {
            return PrintCommand.class;
        }
        if ("SPEAK".equals(headers.getFirst("type"))) {
            return SpeakCommand.class;
        }
        return Object.class;
    }

    @Override
    public void handleFrame(final StompHeaders headers, final Object payload) {
        logger.info("Message => {}", payload);
        // Every box whose identifier matches receives the command list, and one log entry is saved
        // per matching box; with no match, nothing is sent or logged. Exceptions are logged here
        // and do not leave handleFrame.
        if (payload instanceof IOCommand command) {
            try {
                settingsService.getBoxes().stream().filter(box -> box.getIdentifier().equals(command.getIdentifier())).forEach(box -> {
                    box.sendCommand(command.getCommands());
                    this.ioLogService.save(command);
                });
            }
            catch (Exception e) {
                logger.error("Unable run the commands!", e);
            }
        }
        if (payload instanceof IOStatusCommand command) {
            try {
                settingsService.getBoxes().stream().filter(box -> box.getIdentifier().equals(command.getIdentifier())).forEach(box -> {
                    StompHeaders replyHeaders = new StompHeaders();
                    // The reply goes to the reply-to header with /reply-queue/ rewritten to
                    // /queue/; for example, /reply-queue/abc becomes /queue/abc. The correlation
                    // id is copied so the requester can match the answer. A missing reply-to makes
                    // replace throw a NullPointerException, which the catch below logs.
                    replyHeaders.setDestination(headers.getFirst("reply-to").replace("/reply-queue/", "/queue/"));
                    replyHeaders.set("correlation-id", headers.getFirst("correlation-id"));
                    String status = box.getRawStatus();
                    logger.info("Sending status to {}", replyHeaders);
                    stompSession.send(replyHeaders, status);
                    // The status request is recorded as an IOCommand with the text Get Status.
                    this.ioLogService.save(new IOCommand(box.getIdentifier(), "Get Status"));
                });
            }
            catch (Exception e) {
                logger.error("Unable run the commands!", e);
            }
        }
        if (payload instanceof Notification notification) {
            Notifications.showMessageFixed(notification.getTitle(), notification.getMessage());
        }
        if (payload instanceof PrintCommand printCommand) {
            String printer = printCommand.getPrinter().getName();
            // All installed print services are scanned for an exact name match. The first match
            // prints the document qty times, each through a separate printDocument job; a qty of
            // zero or less prints nothing. With no match, only an error is logged.
            Arrays.stream(PrintServiceLookup.lookupPrintServices(null, null))
                    .filter(printService -> printService.getName().equals(printer))
                    .findFirst()
                    .ifPresentOrElse(service -> IntStream
                            .range(0, printCommand.getPrinter().getQty())
                            .forEach(index -> printDocument(service, printCommand)),
                            () -> logger.error("Couldn't find printer: {}", printer));
        }
        if (payload instanceof SpeakCommand speakCommand) {
            Notifications.showMessage("title.to.implement", speakCommand.getText());
            // The text is shown either way; the alarm plays only when the command asks for it.
            if (speakCommand.isPlaySound()) {
                try {
                    Clip clip;
                    // alarm.wav is read from the classpath again on every request.
                    InputStream inputStream = new ClassPathResource("alarm.wav").getInputStream();

                    // AudioSystem needs a stream that supports mark/reset
                    if (!inputStream.markSupported()) {
                        inputStream = new BufferedInputStream(inputStream);
                    }

                    AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(inputStream);
                    // Mixer choice: with a configured sound card name, the first mixer whose name
                    // equals it is used. If none matches, or no card is configured, the system
                    // default clip is used.
                    if (this.settingsService.getSoundCard() != null) {
                        Optional<Mixer.Info> mixer = Arrays.stream(AudioSystem.getMixerInfo())
                                .filter(info -> info.getName().equals(this.settingsService.getSoundCard()))
                                .findFirst();
                        if (mixer.isPresent()) {
                            logger.info("Using output device {}", mixer.get().getName());
                            clip = AudioSystem.getClip(mixer.get());
                        }
                        else {
                            clip = AudioSystem.getClip();
                        }


                    }
                    else {
                        clip = AudioSystem.getClip();

                    }
                    // Each request creates a new clip, and closing its line on STOP releases the
                    // clip's resources once playback ends.
                    clip.addLineListener(lineEvent -> {
                        if (lineEvent.getType() == LineEvent.Type.STOP) {
                            lineEvent.getLine().close();
                        }
                    });
                    clip.open(audioInputStream);
                    audioInputStream.close(); // the clip holds the sound
                    // start returns immediately, and playback continues on the audio system's
                    // thread.
                    clip.start();
                }
                catch (Exception e) {
                    // Any audio failure is rethrown unchecked and leaves handleFrame, unlike the
                    // IO branches, which log and continue.
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Prints one job. It decodes the Base64 payload, sets A4 paper, the copy count and optional
     * sides, attaches a watcher and a logging listener, and submits the PDF either through PDFBox
     * or as raw bytes. After waitForDone returns, it shows a success notice; print and IO failures
     * become warning notices instead of exceptions.
     */
    private void printDocument(final PrintService service, final PrintCommand printData) {
        try {
            // Invalid Base64 throws IllegalArgumentException, which neither catch block below
            // handles.
            final byte[] data = Base64.getDecoder().decode(printData.getBinary());
            // Copies combine with the qty loop in handleFrame: qty 2 with copies 3 gives two jobs,
            // each requesting three copies.
            int copies = printData.getPrinter().getOptions().getCopies();
            Sides sides = printData.getPrinter().getOptions().getSides();

            DocPrintJob printJob = service.createPrintJob();
            try (ByteArrayInputStream dataStream = new ByteArrayInputStream(data)) {
                HashDocAttributeSet docAttributes = new HashDocAttributeSet();
                docAttributes.add(MediaSizeName.ISO_A4);
                HashPrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
                attributes.add(new Copies(copies));
                // A4 is set both on the document attributes and on the request attributes.
                attributes.add(MediaSizeName.ISO_A4);
                if (sides != null) {
                    attributes.add(sides);
                }
                final PrintJobWatcher watcher = new PrintJobWatcher(printJob);
                // registers itself as a listener on the print job
                new PrintJobLogger(printLogService, printJob, printData.getPrinter().getId());
                // Legacy mode loads the PDF with PDFBox and prints it as a service-formatted
                // Pageable, so Java printing renders the pages; otherwise the decoded bytes are
                // passed as they are, with the PDF flavour. The PDDocument is closed once print
                // returns.
                if (this.settingsService.useLegacyPrint()) {
                    try (PDDocument pdfDoc = PDDocument.load(dataStream)) {
                        printJob.print(new SimpleDoc(new PDFPageable(pdfDoc), DocFlavor.SERVICE_FORMATTED.PAGEABLE, docAttributes), attributes);
                    }
                }
                else {
                    printJob.print(new SimpleDoc(data, DocFlavor.BYTE_ARRAY.PDF, docAttributes), attributes);
                }
                watcher.waitForDone();
                // A null identifier is shown as --.
                Notifications.showMessage("title.printing",
                        "Intervention with identifier " + Optional.ofNullable(printData.getIdentifier()).orElse(" -- "));
            }
            catch (PrintException printerException) {
                logger.error("Couldn't print", printerException);
                Notifications.showWarning("title.printing",
                        "Problem printing " + Optional.ofNullable(printData.getIdentifier()).orElse(" -- ") + ": "
                                + printerException.getMessage());
            }

        }
        catch (IOException ioException) {
            // The IOException can come from PDFBox parsing in legacy mode or from closing the byte
            // stream.
            logger.error("Couldn't parse the content bytes: {}", ioException.getMessage());
            Notifications.showWarning("title.printing",
                    "Problem printing " + Optional.ofNullable(printData.getIdentifier()).orElse(" -- ") + ": "
                            + ioException.getMessage());
        }
    }

}

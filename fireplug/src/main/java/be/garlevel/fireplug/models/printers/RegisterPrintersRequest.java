/*
 * Payload that registers printers under a device code, together with the local hostname. The
 * no-arg constructor and setters allow the fields to be filled one at a time.
 */
package be.garlevel.fireplug.models.printers;

import com.kstruct.gethostname4j.Hostname;

import java.util.List;

public class RegisterPrintersRequest {

    private String deviceCode;
    private List<PrinterDetails> printerDetails;
    private String hostname;

    public RegisterPrintersRequest() {
    }

    public RegisterPrintersRequest(String deviceCode, List<PrinterDetails> printerDetails) {
        this.deviceCode = deviceCode;
        // The hostname is resolved once, when the request is built.
        this.hostname = Hostname.getHostname();
        // The list is stored by reference, so later changes to it appear in the request.
        this.printerDetails = printerDetails;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public List<PrinterDetails> getPrinterDetails() {
        return printerDetails;
    }

    public void setPrinterDetails(List<PrinterDetails> printerDetails) {
        this.printerDetails = printerDetails;
    }
}

/*
 * Holds one spoken-alert request: the text, a flag for speaking it aloud, a flag for playing a
 * sound, and an alarm name. It is a plain mutable bean, and toString lists all four fields in
 * declaration order.
 */
package be.garlevel.fireplug.services.stomp.subscriptions.messages;

public class SpeakCommand {
    private String text;
    /**
     * Both flags are false when the no-argument constructor is used and no setter is called
     * afterwards.
     */
    private boolean speak;
    private boolean playSound;
    private String alarm;

    public SpeakCommand() {
    }

    public SpeakCommand(String text, boolean speak, boolean playSound, String alarm) {
        this.text = text;
        this.speak = speak;
        this.playSound = playSound;
        this.alarm = alarm;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isSpeak() {
        return speak;
    }

    public void setSpeak(boolean speak) {
        this.speak = speak;
    }

    public boolean isPlaySound() {
        return playSound;
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    @Override
    public String toString() {
        return "SpeakCommand{" +
                "text='" + text + '\'' +
                ", speak=" + speak +
                ", playSound=" + playSound +
                ", alarm='" + alarm + '\'' +
                '}';
    }
}

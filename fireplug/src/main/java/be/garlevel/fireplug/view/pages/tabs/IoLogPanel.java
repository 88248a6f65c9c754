/*
 * Wraps a new I/O box log table in a styled column inside a scroll pane that never shows scroll
 * bars. The table is created here with the injected log service rather than injected directly.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.services.IoLogService;
import be.garlevel.fireplug.view.components.IoBoxLogTableView;
import be.garlevel.fireplug.view.framework.Column;

import javafx.scene.control.ScrollPane;

import org.springframework.stereotype.Component;

@Component
public class IoLogPanel extends ScrollPane {
    public IoLogPanel(IoLogService ioLogService) {
        setVbarPolicy(ScrollBarPolicy.NEVER);
        setHbarPolicy(ScrollBarPolicy.NEVER);
        setFitToWidth(true);

        setContent(Column.withChildren(
                new IoBoxLogTableView(ioLogService)
        ).withSpacing(20).withStyleClass("signage-settings"));
    }
}

/*
 * Wraps a new print log table in a styled column inside a scroll pane with both scroll bars
 * disabled. Width fitting makes the table span the pane, and the table reads its entries from the
 * injected print log service.
 */
package be.garlevel.fireplug.view.pages.tabs;

import be.garlevel.fireplug.services.PrintLogService;
import be.garlevel.fireplug.view.components.PrintLogTableView;
import be.garlevel.fireplug.view.framework.Column;

import javafx.scene.control.ScrollPane;

import org.springframework.stereotype.Component;

@Component
public class LogPanel extends ScrollPane {
    public LogPanel(PrintLogService printLogService) {

        setVbarPolicy(ScrollBarPolicy.NEVER);
        setHbarPolicy(ScrollBarPolicy.NEVER);
        setFitToWidth(true);

        setContent(Column.withChildren(
                new PrintLogTableView(printLogService)
        ).withSpacing(20).withStyleClass("signage-settings"));
    }
}

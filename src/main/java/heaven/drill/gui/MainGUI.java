/*
 * Builds the main window as a tabbed pane holding the four panels, and shows it from main.
 */
package heaven.drill.gui;

import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * The main window: one tab for each panel. Each panel signs in and loads its list as it is
 * created.
 */
public class MainGUI extends JFrame {
    
    /**
     * Every panel is constructed here before pack, so any sign-in or loading they do has finished,
     * or thrown, before the window can appear.
     */
    public MainGUI() throws IOException {
        super("Youtube Account Management");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Search", new SearchGUI());
        tabs.addTab("Subscriptions", new SubscriptionsGUI());
        tabs.addTab("Playlists", new PlaylistsGUI());
        tabs.addTab("Uploads", new UploadsGUI());
        add(tabs);
        pack();
    }
    
    public static void main(String[] args) throws IOException {
        new MainGUI().setVisible(true);
    }
}

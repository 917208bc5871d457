/*
 * Drives the real window against the StandIn server, playing both the user and the browser. Each
 * test builds a fresh MainGUI on freshly reset data, then reaches the panels' private components
 * by field name through reflection. It checks both the rows on screen and StandIn's public maps.
 * Sign-in is answered by a System.out wrapper installed once: it reads the address the sign-in
 * flow prints and completes the redirect itself. Because components are found by name, renaming a
 * field in a panel breaks these tests without a compile error.
 */
package heaven.drill.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.Video;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * Each job of the four panels, run through MainGUI against the stand-in in stubs/.
 */
class MainGUITest {

    /**
     * After trimming, this must equal the line the installed-app flow prints just before the
     * address. Only the line that follows it is taken as the address to open.
     */
    private static final String PROMPT = "Please open the following address in your browser:";
    /** How many times the program asked the user to sign in. */
    private static int signIns;
    /** Whether the user refuses access on the sign-in page. */
    private static boolean refuse;
    private MainGUI frame;

    /**
     * Starts the stand-in and plays the user's browser: the address printed after the prompt is
     * opened, and the stand-in's redirect followed back to the program's receiver.
     */
    @BeforeAll
    static void startStandInAndBrowser() throws Exception {
        // Runs once for the class: the server lives for the whole JVM, and each test only resets
        // its data.
        StandIn.start();
        deleteStoredCredentials();
        // The real stream is kept so every byte is still echoed to the console.
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();
            private boolean prompted;

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                if (b != '\n') {
                    // Each byte is taken as one char, so lines are read correctly only while they
                    // are ASCII, as the prompt and the sign-in address are.
                    line.append((char) b);
                    return;
                }
                // Trimming drops any indentation before the address and a trailing carriage
                // return.
                String text = line.toString().trim();
                line.setLength(0);
                // This is the address printed right after the prompt, pointing at StandIn's
                // sign-in page. The flow's receiver is already listening, and the flow's print
                // call blocks here until this round trip ends, so the code is waiting when the
                // flow asks for it.
                if (prompted) {
                    HttpURLConnection signIn = (HttpURLConnection) new URL(text).openConnection();
                    // Redirects are not followed, so the Location can be read, and rewritten when
                    // refusing, before the receiver sees it.
                    signIn.setInstanceFollowRedirects(false);
                    String back = signIn.getHeaderField("Location");
                    // Refusing swaps the code for a denial as a browser reports it: for example,
                    // ...?code=abc&state=x becomes ...?error=access_denied&state=x.
                    new URL(refuse ? back.replaceFirst("code=[^&]*", "error=access_denied") : back).openStream().close();
                    signIns++;
                }
                // Set after the address check, so exactly one line, the one right after the
                // prompt, is ever opened.
                prompted = text.equals(PROMPT);
            }
        }, true));
    }

    @BeforeEach
    void open() throws Exception {
        // Only data is reset; tokens issued earlier stay valid, so a window built with a stored
        // credential needs no browser round trip.
        StandIn.reset();
        frame = new MainGUI();
    }

    @AfterEach
    void close() {
        frame.dispose();
    }

    @Test
    void startOpensTheFourTabsSignedInOnce() throws Exception {
        // The window built by open is replaced after the credentials are removed, so this one must
        // sign in through the browser, with signIns counting from zero.
        frame.dispose();
        deleteStoredCredentials();
        signIns = 0;
        frame = new MainGUI();
        frame.setVisible(true);

        JTabbedPane tabs = (JTabbedPane) frame.getContentPane().getComponent(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTitleAt(i));
        }
        assertEquals(List.of("Search", "Subscriptions", "Playlists", "Uploads"), titles);
        // Rows follow StandIn's insertion order; the playlists tab shows only the user's own two
        // playlists.
        assertEquals(List.of("Trail Cooks", "Synth Lab", "Orbit Notes", "Wood Shop Weekly"),
                rows(tab(1), "jPanel_Subscriptions"));
        assertEquals(List.of("Favourites", "Shop projects"), rows(tab(2), "jPanel_Playlists"));
        assertEquals(7, rows(tab(3), "jPanel_Videos").size());
        // One browser round trip is expected for the whole window, however many of its panels load
        // account data.
        assertEquals(1, signIns);
    }

    @Test
    void refusedSignInStillOpensTheWindowWithEmptyAccountTabs() throws Exception {
        frame.dispose();
        deleteStoredCredentials();
        // set(null, null) works only because youtube is static in each of these panels. Clearing
        // it keeps the next window from reusing a client an earlier test built, so that window has
        // to sign in and meet the refusal.
        for (Class<?> panel : List.of(SubscriptionsGUI.class, PlaylistsGUI.class, UploadsGUI.class)) {
            Field youtube = panel.getDeclaredField("youtube");
            youtube.setAccessible(true);
            youtube.set(null, null);
        }
        // The finally clears the flag even if construction throws, so one failure here cannot make
        // every later sign-in refuse.
        refuse = true;
        try {
            frame = new MainGUI();
        } finally {
            refuse = false;
        }
        // A refused sign-in must leave the window usable, with each account tab empty rather than
        // MainGUI's constructor failing.
        assertEquals(List.of(), rows(tab(1), "jPanel_Subscriptions"));
        assertEquals(List.of(), rows(tab(2), "jPanel_Playlists"));
        assertEquals(List.of(), rows(tab(3), "jPanel_Videos"));
    }

    @Test
    void searchListsMatchesByTypeAndCount() throws Exception {
        SearchGUI search = tab(0);
        JTextComponent text = field(search, "txtSearch");
        JComboBox<?> type = field(search, "cmbType");
        ((JSpinner) field(search, "spnNumResults")).setValue(2L);

        type.setSelectedItem("Video");
        type(text, "drill");
        // The button answers while the server is still busy; the results come when it is done.
        synchronized (StandIn.class) {
            ((JButton) field(search, "btnSearch")).doClick();
        }
        // The count of 2 reaches the server as maxResults, so these are the first two public video
        // matches in StandIn's order.
        assertEquals(List.of("Drilling through granite", "Drill press setup"), results(search,
                List.of("Drilling through granite", "Drill press setup")));

        type.setSelectedItem("Playlist");
        // Enter in the field searches again with the same text but the new type.
        press(text, KeyEvent.VK_ENTER);
        assertEquals(List.of("Planetary drilling"), results(search, List.of("Planetary drilling")));

        type(text, "no such words");
        ((JButton) field(search, "btnSearch")).doClick();
        // A search with no match shows one lone label, which rows reads as a single row.
        assertEquals(List.of("Your search has returned no results."),
                results(search, List.of("Your search has returned no results.")));

        ((JButton) field(search, "btnClear")).doClick();
        // Read without polling, so Clear must empty the results before doClick returns.
        assertEquals(List.of(), rows(search, "jPanel_Results"));
    }

    @Test
    void unsubscribeDeletesOnlyTheRowsSelectedSinceTheLastRefresh() throws Exception {
        SubscriptionsGUI subscriptions = tab(1);
        // Selected before the refresh. Trail Cooks survives the unsubscribe below, which shows the
        // refresh dropped this selection.
        click(row(subscriptions, "jPanel_Subscriptions", "Trail Cooks"));
        // Removed on the server only, so it is the refresh that takes the row away.
        StandIn.subscriptions.remove("SUBwoodShop");
        ((JButton) field(subscriptions, "btnRefresh")).doClick();
        assertEquals(List.of("Trail Cooks", "Synth Lab", "Orbit Notes"), rows(subscriptions, "jPanel_Subscriptions"));

        click(row(subscriptions, "jPanel_Subscriptions", "Synth Lab"));
        click(row(subscriptions, "jPanel_Subscriptions", "Orbit Notes"));
        ((JButton) field(subscriptions, "btnUnsubscribe")).doClick();

        assertEquals(List.of("Trail Cooks"), rows(subscriptions, "jPanel_Subscriptions"));
        // StandIn's LinkedHashMap keeps insertion order, so the remaining keys can be compared as
        // an exact list.
        assertEquals(List.of("SUBtrailCooks"), new ArrayList<>(StandIn.subscriptions.keySet()));
    }

    @Test
    void playlistsListRemoveCreateAndDelete() throws Exception {
        PlaylistsGUI playlists = tab(2);
        // Its owner deleted this video since it was added.
        StandIn.videos.remove("vidChili0009");
        // With the video gone, StandIn lists its item as a "Deleted video" row, which must still
        // be shown and removable.
        click(row(playlists, "jPanel_Playlists", "Favourites"));
        assertEquals(List.of("Campfire bread", "Patch a bass from scratch", "How orbits work",
                "Drilling into Mars: rover cores", "Dovetails by hand", "Drilling through granite",
                "Deleted video"), rows(playlists, "jPanel_Videos"));

        // Three rows are selected together, one of them the deleted video, so Remove must delete
        // three items and leave four of seven.
        click(row(playlists, "jPanel_Videos", "How orbits work"));
        click(row(playlists, "jPanel_Videos", "Dovetails by hand"));
        click(row(playlists, "jPanel_Videos", "Deleted video"));
        ((JButton) field(playlists, "btnRemove")).doClick();
        assertEquals(List.of("Campfire bread", "Patch a bass from scratch", "Drilling into Mars: rover cores",
                "Drilling through granite"), rows(playlists, "jPanel_Videos"));
        // Checked on the server: the video ids left in Favourites, in stored order, must match the
        // four rows still shown.
        List<String> held = new ArrayList<>();
        for (PlaylistItem item : StandIn.playlistItems.values()) {
            if (item.getSnippet().getPlaylistId().equals("PLfavourites")) {
                held.add(item.getSnippet().getResourceId().getVideoId());
            }
        }
        assertEquals(List.of("vidBread0008", "vidBass00011", "vidMars00014", "vidGranite01"), held);

        ((JTextComponent) field(playlists, "txtCreate")).setText("Road trips");
        ((JComboBox<?>) field(playlists, "cmbVisibility")).setSelectedItem("Private");
        ((JButton) field(playlists, "btnCreate")).doClick();
        assertEquals(List.of("Favourites", "Shop projects", "Road trips"), rows(playlists, "jPanel_Playlists"));
        // The newest playlist is last because StandIn keeps insertion order. The panel must send
        // the typed title and the lower-case privacy value for "Private".
        Playlist created = new ArrayList<>(StandIn.playlists.values()).get(StandIn.playlists.size() - 1);
        assertEquals("Road trips", created.getSnippet().getTitle());
        assertEquals("private", created.getStatus().getPrivacyStatus());

        click(row(playlists, "jPanel_Playlists", "Road trips"));
        ((JButton) field(playlists, "btnDelete")).doClick();
        assertEquals(List.of("Favourites", "Shop projects"), rows(playlists, "jPanel_Playlists"));
        assertFalse(StandIn.playlists.containsKey(created.getId()));
    }

    @Test
    void uploadsShowEditSaveAndDelete() throws Exception {
        UploadsGUI uploads = tab(3);
        assertEquals(List.of("Drilling through granite", "Bit sharpening basics", "Workshop tour 2026",
                "Cordless vs corded", "Masonry anchors explained", "Drill press setup", "Behind the scenes"),
                rows(uploads, "jPanel_Videos"));
        // Changed on the server after the list loaded, so only details fetched on the click below
        // can carry it.
        StandIn.videos.get("vidGranite01").getStatus().setEmbeddable(false);

        click(row(uploads, "jPanel_Videos", "Drilling through granite"));
        JTextComponent name = field(uploads, "txtName");
        JList<?> tags = field(uploads, "lstTags");
        JComboBox<?> visibility = field(uploads, "cmbVisibility");
        assertEquals("Drilling through granite", name.getText());
        assertEquals("Which bit and speed to use on hard stone.", ((JTextComponent) field(uploads, "txtDescription")).getText());
        // Tags come from the fetched snippet, in stored order.
        assertEquals(List.of("drill", "granite", "stone"), tags(tags));
        assertEquals("Public", visibility.getSelectedItem());
        List<String> labels = new ArrayList<>();
        for (String label : new String[] {"lblDefinition", "lblCaptioned", "lblViews", "lblLikes", "lblDislikes",
                "lblComments", "lblFavorites"}) {
            labels.add(((JLabel) field(uploads, label)).getText());
        }
        assertEquals(List.of("High Definition", "Captions: Yes", "Views: 5230", "Likes: 310", "Dislikes: 4",
                "Comments: 42", "Favorites: 7"), labels);

        ((JTextComponent) field(uploads, "txtAddTag")).setText("core");
        ((JButton) field(uploads, "btnAddTag")).doClick();
        // The tags are now drill, granite, stone, core; index 1 is granite, so removing it leaves
        // drill, stone, core.
        tags.setSelectedIndex(1);
        ((JButton) field(uploads, "btnRemoveTag")).doClick();
        name.setText("Drilling through basalt");
        visibility.setSelectedItem("Private");
        JButton save = field(uploads, "btnSave");
        // StandIn replaces the whole status on a save. The embeddable false set before the click
        // survives only if the panel sends back the status it fetched.
        save.doClick();
        Video saved = StandIn.videos.get("vidGranite01");
        assertEquals("Drilling through basalt", saved.getSnippet().getTitle());
        assertEquals(List.of("drill", "stone", "core"), saved.getSnippet().getTags());
        assertEquals("private", saved.getStatus().getPrivacyStatus());
        assertEquals(false, saved.getStatus().getEmbeddable());
        // The first row already shows the new title, so a save also updates the list.
        assertEquals("Drilling through basalt", rows(uploads, "jPanel_Videos").get(0));

        ((JButton) field(uploads, "btnDelete")).doClick();
        assertFalse(StandIn.videos.containsKey("vidGranite01"));
        // Seven uploads less the deleted one leaves six.
        assertEquals(6, rows(uploads, "jPanel_Videos").size());
        assertFalse(rows(uploads, "jPanel_Videos").contains("Drilling through basalt"));

        // A hidden count shows as "-"; a video deleted elsewhere is neither shown nor saved over.
        StandIn.videos.get("vidBits00002").getStatistics().setCommentCount(null);
        click(row(uploads, "jPanel_Videos", "Bit sharpening basics"));
        assertEquals("Bit sharpening basics", name.getText());
        assertEquals("Comments: -", ((JLabel) field(uploads, "lblComments")).getText());
        // The click on a video gone from the server finds no details. The save below must not
        // write the typed title onto vidBits00002, the video shown before that click.
        StandIn.videos.remove("vidTour00003");
        click(row(uploads, "jPanel_Videos", "Workshop tour 2026"));
        name.setText("Workshop tour 2027");
        save.doClick();
        assertEquals("Bit sharpening basics", StandIn.videos.get("vidBits00002").getSnippet().getTitle());

        // A rejected update is reported.
        click(row(uploads, "jPanel_Videos", "Bit sharpening basics"));
        // Removed after the click, so the panel still sends its update, which StandIn answers with
        // 404.
        StandIn.videos.remove("vidBits00002");
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.err is swapped only around the click and restored in finally, so later failures
        // still print.
        System.setErr(new PrintStream(printed, true));
        try {
            save.doClick();
        } finally {
            System.setErr(err);
        }
        // The panel's report must name the exception class with the 404 status.
        assertTrue(printed.toString().contains("GoogleJsonResponseException: 404"));
    }

    @Test
    void emptyInputsAndMissingSelectionsChangeNothing() throws Exception {
        PlaylistsGUI playlists = tab(2);
        ((JButton) field(playlists, "btnCreate")).doClick();
        ((JButton) field(playlists, "btnDelete")).doClick();
        // StandIn holds six playlists but lists only the user's two. The count staying at six
        // shows that neither an empty name nor a missing selection reached the server.
        assertEquals(6, StandIn.playlists.size());
        assertEquals(List.of("Favourites", "Shop projects"), rows(playlists, "jPanel_Playlists"));
        click(row(playlists, "jPanel_Playlists", "Favourites"));
        click(row(playlists, "jPanel_Videos", "Campfire bread"));
        // A second click deselects Favourites. With no playlist selected, neither Remove nor
        // Delete may act, although a video row is still selected.
        click(row(playlists, "jPanel_Playlists", "Favourites"));
        ((JButton) field(playlists, "btnRemove")).doClick();
        ((JButton) field(playlists, "btnDelete")).doClick();
        assertTrue(StandIn.playlists.containsKey("PLfavourites"));
        assertTrue(StandIn.playlistItems.containsKey("PLIfavourites01"));

        UploadsGUI uploads = tab(3);
        click(row(uploads, "jPanel_Videos", "Bit sharpening basics"));
        ((JButton) field(uploads, "btnAddTag")).doClick();
        // Adding with an empty tag field leaves the two tags as they were.
        assertEquals(List.of("drill", "bits"), tags(field(uploads, "lstTags")));

        SubscriptionsGUI subscriptions = tab(1);
        click(row(subscriptions, "jPanel_Subscriptions", "Synth Lab"));
        // Two clicks select and then deselect, so Unsubscribe finds nothing to delete.
        click(row(subscriptions, "jPanel_Subscriptions", "Synth Lab"));
        ((JButton) field(subscriptions, "btnUnsubscribe")).doClick();
        assertTrue(StandIn.subscriptions.containsKey("SUBsynthLab"));
        assertEquals(4, rows(subscriptions, "jPanel_Subscriptions").size());
    }

    /** The credentials that the stand-in issued in an earlier run are void now. */
    private static void deleteStoredCredentials() throws IOException {
        // This must be the folder Auth uses. Files.walk lists a folder before its contents, so
        // reverse order deletes files first; File.delete does not remove a folder that is not
        // empty.
        Path store = Path.of(System.getProperty("user.home"), ".oauth-credentials");
        if (Files.exists(store)) {
            try (Stream<Path> files = Files.walk(store)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T tab(int index) {
        // MainGUI adds only the tabbed pane, so it is component 0. The cast to T is unchecked and
        // fails at the caller if the tab is another type.
        return (T) ((JTabbedPane) frame.getContentPane().getComponent(0)).getComponentAt(index);
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object panel, String name) throws ReflectiveOperationException {
        // getDeclaredField finds fields of the panel's own class, private ones included, but not
        // inherited ones.
        Field field = panel.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(panel);
    }

    /** The titles of a list's rows, or the text of a lone label. */
    private static List<String> rows(Object panel, String list) throws ReflectiveOperationException {
        List<String> titles = new ArrayList<>();
        for (Component row : ((JPanel) field(panel, list)).getComponents()) {
            // A list row is a panel whose second child is the title label. A lone label, such as
            // the no-results message, is read as it is.
            titles.add(((JLabel) (row instanceof JLabel ? row : ((JPanel) row).getComponent(1))).getText());
        }
        return titles;
    }

    /** The search's rows once they are the expected ones, or after ten seconds. */
    private static List<String> results(SearchGUI search, List<String> expected) throws Exception {
        // Polls every 100 ms for at most 100 rounds, about ten seconds. The last rows are returned
        // either way, so a timeout shows as an assertion failure with the actual rows.
        for (int i = 0; i < 100 && !rows(search, "jPanel_Results").equals(expected); i++) {
            Thread.sleep(100);
        }
        return rows(search, "jPanel_Results");
    }

    private static Component row(Object panel, String list, String title) throws ReflectiveOperationException {
        // indexOf gives -1 for a title not shown, and getComponent then throws. For repeated
        // titles, the first row is used.
        return ((JPanel) field(panel, list)).getComponent(rows(panel, list).indexOf(title));
    }

    private static void click(Component row) {
        // Only a button-1 press at (5, 5) is sent, processed at once on the calling thread, so
        // rows must react on press rather than on click or release.
        row.dispatchEvent(new MouseEvent(row, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    /** Types the text as the user would, which marks the query as changed. */
    private static void type(JTextComponent field, String text) {
        field.setText(text);
        // Any key but Enter serves here; the press reaches the listeners but types no text.
        press(field, KeyEvent.VK_A);
    }

    /** A key press as the field's listeners get it when the field has the focus. */
    private static void press(Component field, int key) {
        // Listeners are called directly, without focus or the event queue, with a key code but no
        // character.
        for (KeyListener listener : field.getKeyListeners()) {
            listener.keyPressed(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, key,
                    KeyEvent.CHAR_UNDEFINED));
        }
    }

    private static List<Object> tags(JList<?> list) {
        List<Object> tags = new ArrayList<>();
        // Read from the list's model, so this is the stored order whatever the rendering.
        for (int i = 0; i < list.getModel().getSize(); i++) {
            tags.add(list.getModel().getElementAt(i));
        }
        return tags;
    }
}

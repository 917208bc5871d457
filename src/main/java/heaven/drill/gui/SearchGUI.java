/*
 * Builds a Swing panel that searches YouTube with a developer key and lists the matches as
 * clickable rows of thumbnail and title. The constructor lays out the controls and attaches
 * listeners that set the shared static queryChanged flag whenever the text, result type or count
 * changes. Pressing Search, or Enter in the text field, starts a new thread that runs
 * getSearchResults. That method reads the key from youtube.properties, builds a client without
 * credentials, sends a request only while queryChanged is set, and passes the results to
 * listResults. listResults builds one row per result and queues each onto the event thread, and
 * each row's PopupListener opens the matching page in the desktop browser on a left press.
 */
package heaven.drill.gui;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;

import heaven.drill.Auth;
import heaven.drill.Variables;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;

/**
 * The client, the result count and the queryChanged flag are static fields, so every SearchGUI
 * panel shares them and a search in one affects the state the others read.
 */
public class SearchGUI extends JPanel implements ActionListener {
    
    /**
     * Built again on every press of Search, before the queryChanged check. It carries no
     * credential, so requests are authorized by the developer key set on each search.
     */
    private static YouTube youtube;
    /**
     * Loaded as a classpath resource from the root, which is why getSearchResults prefixes a
     * slash. The file must supply the youtube.apikey property.
     */
    private static final String PROPERTIES_FILENAME = "youtube.properties";
    /**
     * Changed at run time: each search overwrites it with the spinner value, and listResults reads
     * it for the grid's row count, so it must be set before listResults runs.
     */
    private static long NUMBER_OF_VIDEOS_RETURNED = 10L;
    // Set whenever the search input changes or a search fails; a search only runs while it is set
    private static boolean queryChanged = true;
    
    String newline = "\n";
    
    private JButton btnClear;
    private JButton btnSearch;
    private JComboBox cmbType;
    private JPanel jPanel_Results;
    private JScrollPane jScrollPane_Results;
    private JSpinner spnNumResults;
    private JTextField txtSearch;
    /**
     * Creates new form SearchGUI
     */
    public SearchGUI() {
        // Must run first, because the listeners below attach to components that initComponents
        // creates.
        initComponents();
        // Enter runs the search; any other key marks the query as changed
        txtSearch.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // doClick fires the same action listener as a mouse click, so Enter also
                    // starts the search on its own new thread.
                    btnSearch.doClick();
                } else if (!queryChanged) {
                    queryChanged = true;
                }
            }
        });
        // Changing the result type or the count makes the next Search send a new request even when
        // the text is unchanged.
        cmbType.addItemListener((ItemEvent e) -> {
            if (!queryChanged) {
                queryChanged = true;
            }
        });
        spnNumResults.addChangeListener((ChangeEvent e) -> {
            if (!queryChanged) {
                queryChanged = true;
            }
        });
    }
    
    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        
        spnNumResults = new JSpinner();
        txtSearch = new JTextField();
        btnSearch = new JButton();
        jScrollPane_Results = new JScrollPane();
        jPanel_Results = new JPanel();
        cmbType = new JComboBox<>();
        btnClear = new JButton();
        
        // Long values, kept between 1 and 50 with a default of 10. getSearchResults parses the value
        // with Long.parseLong through toString.
        spnNumResults.setModel(
                new SpinnerNumberModel(Long.valueOf(10L), Long.valueOf(1L), Long.valueOf(50L), Long.valueOf(1L)));
        
        btnSearch.setText("Search");
        // The search and its thumbnails load off the event thread, so the window keeps answering.
        btnSearch.addActionListener( (ActionEvent evt) -> {
            new Thread(() -> getSearchResults(evt)).start();
        });
        
        // Starts the results panel as an empty area of 613 by 369 pixels that can stretch.
        // listResults later replaces this GroupLayout with a GridLayout.
        GroupLayout jPanel_ResultsLayout = new GroupLayout(jPanel_Results);
        jPanel_Results.setLayout(jPanel_ResultsLayout);
        jPanel_ResultsLayout.setHorizontalGroup(
                jPanel_ResultsLayout.createParallelGroup(
                Alignment.LEADING).addGap(0, 613, Short.MAX_VALUE));
        jPanel_ResultsLayout.setVerticalGroup(
                jPanel_ResultsLayout.createParallelGroup(
                Alignment.LEADING).addGap(0, 369, Short.MAX_VALUE));
        
        jScrollPane_Results.setViewportView(jPanel_Results);
        
        // The chosen string, lowercased in getSearchResults, becomes the search's type parameter.
        cmbType.setModel(new DefaultComboBoxModel<>(
                new String[] {"Video", "Playlist", "Channel"}));
        
        btnClear.setText("Clear");
        btnClear.addActionListener((ActionEvent evt) -> {
            btnClearActionPerformed(evt);
        });
        
        // Places the spinner, the type box and Clear on one baseline, with the search field below
        // them and Search at its right. Clear and Search share one column width, and the results
        // scroll pane fills the space below.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jScrollPane_Results)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(
                                                        layout.createParallelGroup(
                                                                Alignment.LEADING)
                                                                .addGroup(
                                                                        layout.createSequentialGroup()
                                                                                .addComponent(
                                                                                        txtSearch)
                                                                                .addPreferredGap(
                                                                                        ComponentPlacement.RELATED))
                                                                .addGroup(
                                                                        layout.createSequentialGroup()
                                                                                .addComponent(
                                                                                        spnNumResults,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                        70,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addPreferredGap(
                                                                                        ComponentPlacement.RELATED)
                                                                                .addComponent(
                                                                                        cmbType,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addGap(410,
                                                                                        410,
                                                                                        410)))
                                                .addGroup(
                                                        layout.createParallelGroup(
                                                                Alignment.LEADING,
                                                                false)
                                                                .addComponent(btnClear,
                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE)
                                                                .addComponent(btnSearch,
                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        Short.MAX_VALUE))))
                                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap()
                                .addGroup(
                                        layout.createParallelGroup(
                                                Alignment.TRAILING)
                                                .addComponent(btnSearch)
                                                .addGroup(
                                                        layout.createSequentialGroup()
                                                                .addGroup(
                                                                        layout.createParallelGroup(
                                                                                Alignment.BASELINE)
                                                                                .addComponent(
                                                                                        spnNumResults,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(
                                                                                        cmbType,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)
                                                                                .addComponent(
                                                                                        btnClear))
                                                                .addPreferredGap(
                                                                        ComponentPlacement.RELATED)
                                                                .addComponent(
                                                                        txtSearch,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE,
                                                                        javax.swing.GroupLayout.DEFAULT_SIZE,
                                                                        javax.swing.GroupLayout.PREFERRED_SIZE)))
                                .addPreferredGap(ComponentPlacement.UNRELATED)
                                .addComponent(jScrollPane_Results, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        368,
                                        Short.MAX_VALUE)
                                .addContainerGap()));
    }
    
    /**
     * Runs on the worker thread from the Search button. It loads the key, builds the client and
     * sends one search only when queryChanged is set. A service or IO failure is printed to
     * standard error and sets queryChanged again. Nothing is shown in the panel for such a
     * failure, and the earlier results stay.
     */
    private void getSearchResults(ActionEvent evt) {
        
        // Read the developer key from the properties file.
        Properties properties = new Properties();
        // The try-with-resources closes the stream once the properties have been read.
        try (InputStream in = SearchGUI.class.getResourceAsStream(
                    "/" + PROPERTIES_FILENAME)) {
            properties.load(in);
            
        } catch (IOException e) {
            System.err.println("There was an error reading " +
                    PROPERTIES_FILENAME + ": " + e.getCause() + " : " +
                    e.getMessage());
            // A failure to read the file ends the whole program, not just this search.
            System.exit(1);
        }
        try {
            // The initializer does nothing to each request, so no credential is attached and the
            // key set below is what authorizes the call. The client is built even on a press that
            // then returns early.
            youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT,
                    Auth.JSON_FACTORY, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest hr) throws IOException {
                }
            }).setApplicationName("Youtube Account Management").build();
            
            String queryTerm = getInputQuery();
            // When the input has not changed since the last successful request, no request is sent
            // and the shown results stay as they are.
            if (!queryChanged) {
                return;
            }
            // Cleared before the request is sent, and set again if the request fails, so that
            // pressing Search retries it.
            queryChanged = false;
            
            // Asks for the id and snippet parts. listResults needs the thumbnail and title from
            // the snippet, and PopupListener needs the kind and the id.
            YouTube.Search.List search = youtube.search().list("id,snippet");
            String apiKey = properties.getProperty("youtube.apikey");
            search.setKey(apiKey);
            search.setQ(queryTerm);
            // The combo text lowercased gives video, playlist or channel, which is passed as the
            // type filter.
            search.setType(cmbType.getSelectedItem().toString().toLowerCase());
            // Reading through toString and parseLong works whatever Number type the spinner holds.
            // For example, a spinner value of 25 sets 25 here, as the maximum results and as the
            // grid's row count in listResults.
            NUMBER_OF_VIDEOS_RETURNED = Long.parseLong(spnNumResults.getValue().toString());
            search.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
            
            SearchListResponse searchResponse = search.execute();
            List<SearchResult> searchResultList = searchResponse.getItems();
            // A response without an items list leaves the panel untouched. An empty list still
            // reaches listResults, which shows the no-results message.
            if (searchResultList != null) {
                listResults(searchResultList.iterator());
            }
            
        } catch (GoogleJsonResponseException e) {
            queryChanged = true;
            // Prints the code and message from the service's error details, then returns with the
            // panel unchanged.
            System.err.println("There was a service error: " +
                    e.getDetails().getCode() + " : " +
                    e.getDetails().getMessage());
        } catch (IOException e) {
            queryChanged = true;
            System.err.println("There was an IO error: " +
                    e.getCause() + " : " + e.getMessage());
        }
    }
    
    /**
     * Runs on the event thread. It empties the results and sets queryChanged, so pressing Search
     * with the same input loads the results again.
     */
    private void btnClearActionPerformed(ActionEvent evt) {
        jPanel_Results.removeAll();
        jPanel_Results.revalidate();
        jPanel_Results.repaint();
        queryChanged = true;
    }
    
    /**
     * Returns the field's text unchanged. An empty field gives an empty query, which is sent as it
     * is.
     */
    private String getInputQuery() throws IOException {
        
        String inputQuery = txtSearch.getText();
        
        if (inputQuery.length() < 1) {
            //If nothing is entered, search for all
            inputQuery = "";
        }
        return inputQuery;
    }
    /**
     * Builds each row on the calling worker thread and loads its thumbnail over the network there.
     * Only the panel changes are queued onto the event thread, so rows appear one at a time as
     * their images arrive.
     */
    private void listResults(Iterator<SearchResult> iteratorSearchResults) throws IOException {
        
        // The row count is the requested number, not the number returned. For example, with 10
        // requested and 3 returned, the 3 rows take the top three tenths of the panel and the rest
        // stays empty. This runs off the event thread, so each change to the shown panel is queued
        // onto it, in order.
        SwingUtilities.invokeLater(() -> {
            jPanel_Results.setLayout(new GridLayout((int)NUMBER_OF_VIDEOS_RETURNED,1));
            jPanel_Results.removeAll();
        });
        // An empty result gets a single message label in place of rows. The loop below then adds
        // nothing.
        if (!iteratorSearchResults.hasNext()) {
            JLabel label = new JLabel("Your search has returned no results.");
            label.setFont(new Font(label.getFont().getName(), Font.PLAIN, 20));
            SwingUtilities.invokeLater(() -> {
                jPanel_Results.add(label);
                // Setting the results panel again as the viewport's view keeps it shown after the
                // layout swap.
                jScrollPane_Results.getViewport().add(jPanel_Results);
            });
        }
        while (iteratorSearchResults.hasNext()) {
            
            SearchResult searchResult = iteratorSearchResults.next();
            
            JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            
            // Attaches the PopupListener that opens this result in the browser on a left press and
            // sets the row's hover colour.
            createPopupMenu(panel, searchResult);
            
            BufferedImage image;
            try {
                // Any IOException while reading the thumbnail falls back to a black image of 120
                // by 90, the same size as a resized thumbnail, so every row keeps the same height.
                Thumbnail thumbnail = searchResult.getSnippet().getThumbnails().getDefault();
                URL url = new URL(thumbnail.getUrl());
                image = ImageIO.read(url);
                // Scales the default thumbnail to 120 by 90 so that every row's image has the same
                // size.
                image = resize(image,120,90);
            }
            catch(IOException e){
                image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            }
            
            JLabel lblThumb = new JLabel(new ImageIcon(image));
            lblThumb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            
            JLabel lblTitle = new JLabel(searchResult.getSnippet().getTitle());
            
            panel.add(lblThumb);
            panel.add(lblTitle);
            // The BoxLayout is set after the labels are added. It lays them out left to right,
            // thumbnail first and then title.
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.setAlignmentX(LEFT_ALIGNMENT);
            
            // Each add is queued after the earlier layout change, so it goes into the new
            // GridLayout in result order. The unit increment of 50 pixels makes each scroll-wheel
            // step move a larger part of a row.
            SwingUtilities.invokeLater(() -> {
                jPanel_Results.add(panel);
                jPanel_Results.revalidate();
                jPanel_Results.repaint();
                jScrollPane_Results.getViewport().add(jPanel_Results);
                jScrollPane_Results.getVerticalScrollBar().setUnitIncrement(50);
            });
        }
    }
    
    /**
     * Stretches the whole image to newW x newH without keeping its aspect ratio. For example,
     * 320x180 becomes 120x90 and is narrowed horizontally. The copy uses the source image's type,
     * or TYPE_INT_ARGB for a custom type, which a new image cannot take.
     */
    public static BufferedImage resize(BufferedImage img, int newW, int newH) {
        int w = img.getWidth();
        int h = img.getHeight();
        BufferedImage dimg = new BufferedImage(newW, newH,
                img.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : img.getType());
        Graphics2D g = dimg.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // Draws the whole source rectangle from (0,0) to (w,h) into the whole target from (0,0) to
        // (newW,newH), which does the scaling. Bilinear interpolation smooths the result.
        g.drawImage(img, 0, 0, newW, newH, 0, 0, w, h, null);
        // Disposing releases the graphics context, and the returned image keeps what was drawn.
        g.dispose();
        return dimg;
    }
    
    /**
     * Each row gets its own popup and listener, which hold that row's result and panel.
     */
    public void createPopupMenu(JPanel panel, SearchResult searchResult) {
        JPopupMenu popup = new JPopupMenu();
        
        MouseListener popupListener = new PopupListener(popup, searchResult, panel);
        panel.addMouseListener(popupListener);
        
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        
        
        JMenuItem source = (JMenuItem) e.getSource();
        if (source.getText().equals("Open in Browser")) {
        }
        
        
        
    }
    
    
    /**
     * Mouse handling for one search result row. A left press opens the result's page in the
     * default browser, a platform popup trigger shows the popup, and entering or leaving the row
     * sets its background.
     */
    class PopupListener extends MouseAdapter {
        JPopupMenu popup;
        SearchResult searchResult;
        JPanel panel;
        
        PopupListener(JPopupMenu popupMenu,SearchResult sR,JPanel p) {
            popup = popupMenu;
            searchResult = sR;
            panel = p;
        }
        
        @Override
        public void mousePressed(MouseEvent e) {
            // Checked on both press and release, because platforms differ on which of the two
            // events is the popup trigger.
            maybeShowPopup(e);
            try {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // The id's kind chooses the web address: a video id goes to the watch page, a
                    // playlist id to the playlist page and a channel id to the channel page. Any
                    // other kind opens nothing.
                    if (searchResult.getId().getKind().equals("youtube#video")) {
                        Desktop.getDesktop().browse(new URI("http://www.youtube.com/watch?v=" + searchResult.getId().getVideoId()));
                    } else if (searchResult.getId().getKind().equals("youtube#playlist")) {
                        Desktop.getDesktop().browse(new URI("https://www.youtube.com/playlist?list=" + searchResult.getId().getPlaylistId()));
                    } else if (searchResult.getId().getKind().equals("youtube#channel")) {
                        Desktop.getDesktop().browse(new URI("https://www.youtube.com/channel/" + searchResult.getId().getChannelId()));
                    }
                }
            } catch (Exception ex) {
                // Any failure, such as a desktop without browse support or an address that cannot
                // be parsed, is printed, and the press does nothing more.
                ex.printStackTrace();
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }
        @Override
        public void mouseEntered(MouseEvent e) {
            // Hover colour. Exit sets the default colour, not the panel's prior background.
            panel.setBackground(Variables.hoverBG);
        }
        @Override
        public void mouseExited(MouseEvent e) {
            panel.setBackground(Variables.defaultBG);
        }
        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                // Shows the menu at the press point, in the row's coordinates.
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }
}

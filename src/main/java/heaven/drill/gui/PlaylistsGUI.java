/*
 * Builds a Swing panel for managing the signed-in user's YouTube playlists: an options bar on top
 * for creating a playlist with a chosen visibility, deleting the selected playlist and removing
 * selected videos, above a split pane with playlists on the left and the chosen playlist's videos
 * on the right. The constructor lays out the components, builds a static YouTube client in
 * authorize, then fills the playlist column through getPlaylistList. Clicking a playlist row
 * stores it in selectedPlaylist and calls getVideoList, which pages through its items and fetches
 * each video. Clicking video rows toggles them in and out of two parallel selection lists. Each
 * button handler sends its request, clears the selection state and reloads the affected column,
 * and request errors are only printed.
 */
package heaven.drill.gui;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.google.api.services.youtube.model.PlaylistSnippet;
import com.google.api.services.youtube.model.PlaylistStatus;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.common.collect.Lists;

import heaven.drill.Auth;
import heaven.drill.Variables;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

/**
 * A JPanel meant to be placed in a larger window; all API calls run on whatever thread calls the
 * constructor or fires the mouse and button events.
 */
public class PlaylistsGUI extends JPanel {
    
    /** The youtube object for making youtube requests */
    private static YouTube youtube;
    
    /** The maximum number of playlist we want returned per query */
    private static final long NUMBER_OF_PLAYLISTS_RETURNED = 50;
    
    /** Current selection state */
    private Playlist selectedPlaylist;
    /**
     * The row panel currently coloured as selected, kept so that choosing another row can reset it
     * to the default background.
     */
    private JPanel lastSelectedPlaylistPanel;
    /**
     * Filled in step with selectedPlaylistItems by video row clicks; an entry is null when the
     * video lookup found nothing for that item.
     */
    private final List<Video> selectedVideos = new ArrayList<>();
    /**
     * Only the ids of these items are used, by btnRemoveActionPerformed, to delete them from the
     * playlist.
     */
    private final List<PlaylistItem> selectedPlaylistItems = new ArrayList<>();
    
    private JButton btnCreate;
    private JButton btnDelete;
    private JButton btnRemove;
    private JComboBox cmbVisibility;
    private JPanel jPanel_Options;
    private JPanel jPanel_Playlists;
    private JPanel jPanel_Videos;
    private JScrollPane jScrollPane_Playlists;
    private JScrollPane jScrollPane_Videos;
    private JSplitPane jSplitPane_Bottom;
    private JSplitPane jSplitPane_Main;
    private JTextField txtCreate;
    
    /**
     * Components must exist before the playlist list fills jPanel_Playlists, and authorize must
     * run before any request uses youtube. Without a client, as when sign-in fails, the list stays
     * empty.
     */
    public PlaylistsGUI() throws IOException {
        initComponents();
        
        authorize();
        if (youtube != null) {
            getPlaylistList();
        }
    }
    
    /**
     * Placeholder GroupLayouts give both columns a starting size; getPlaylistList and getVideoList
     * later replace their layouts with GridLayouts.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jSplitPane_Main = new JSplitPane();
        jSplitPane_Bottom = new JSplitPane();
        jScrollPane_Playlists = new JScrollPane();
        jPanel_Playlists = new JPanel();
        jScrollPane_Videos = new JScrollPane();
        jPanel_Videos = new JPanel();
        jPanel_Options = new JPanel();
        btnRemove = new JButton();
        btnDelete = new JButton();
        btnCreate = new JButton();
        txtCreate = new JTextField();
        cmbVisibility = new JComboBox();

        // 950 by 572 pixels is the size the panel asks for before any playlist rows exist.
        setPreferredSize(new Dimension(950, 572));
        setLayout(new BorderLayout());

        // With a vertical split, the left component set below is the top pane and the bottom
        // component is the lower pane.
        jSplitPane_Main.setOrientation(JSplitPane.VERTICAL_SPLIT);

        // A weight of 0.5 shares any extra width equally between the playlist and video columns.
        jSplitPane_Bottom.setResizeWeight(0.5);

        // Gap-only layout: 300 pixels wide, 505 high, and free to grow until real rows are added.
        GroupLayout jPanel_PlaylistsLayout = new GroupLayout(jPanel_Playlists);
        jPanel_Playlists.setLayout(jPanel_PlaylistsLayout);
        jPanel_PlaylistsLayout.setHorizontalGroup(
            jPanel_PlaylistsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
        jPanel_PlaylistsLayout.setVerticalGroup(
            jPanel_PlaylistsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 505, Short.MAX_VALUE)
        );

        jScrollPane_Playlists.setViewportView(jPanel_Playlists);

        jSplitPane_Bottom.setLeftComponent(jScrollPane_Playlists);

        // Same placeholder as the playlist column, one pixel wider.
        GroupLayout jPanel_VideosLayout = new GroupLayout(jPanel_Videos);
        jPanel_Videos.setLayout(jPanel_VideosLayout);
        jPanel_VideosLayout.setHorizontalGroup(
            jPanel_VideosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 301, Short.MAX_VALUE)
        );
        jPanel_VideosLayout.setVerticalGroup(
            jPanel_VideosLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 505, Short.MAX_VALUE)
        );

        jScrollPane_Videos.setViewportView(jPanel_Videos);

        jSplitPane_Bottom.setRightComponent(jScrollPane_Videos);

        jSplitPane_Main.setBottomComponent(jSplitPane_Bottom);

        btnRemove.setText("Remove Selected Videos from Playlist");
        btnRemove.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnRemoveActionPerformed(evt);
            }
        });

        btnDelete.setText("Delete Selected Playlist");
        btnDelete.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        btnCreate.setText("Create Playlist");
        btnCreate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                btnCreateActionPerformed(evt);
            }
        });

        // These labels are lowercased in btnCreateActionPerformed, so "Unlisted" becomes
        // "unlisted", which is what is sent as the privacy status.
        cmbVisibility.setModel(new DefaultComboBoxModel(new String[] { "Public", "Private", "Unlisted" }));

        // The text field stays at 123 pixels; the combo box, Create and Delete share one baseline
        // row, and Remove sits right-aligned below them.
        GroupLayout jPanel_OptionsLayout = new GroupLayout(jPanel_Options);
        jPanel_Options.setLayout(jPanel_OptionsLayout);
        jPanel_OptionsLayout.setHorizontalGroup(
            jPanel_OptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel_OptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(txtCreate, GroupLayout.PREFERRED_SIZE, 123, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel_OptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel_OptionsLayout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(btnRemove))
                    .addGroup(jPanel_OptionsLayout.createSequentialGroup()
                        .addComponent(cmbVisibility, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnCreate)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 150, Short.MAX_VALUE)
                        .addComponent(btnDelete)))
                .addContainerGap())
        );
        jPanel_OptionsLayout.setVerticalGroup(
            jPanel_OptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel_OptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel_OptionsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(btnDelete)
                    .addComponent(btnCreate)
                    .addComponent(txtCreate, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cmbVisibility, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 32, Short.MAX_VALUE)
                .addComponent(btnRemove)
                .addContainerGap())
        );

        // On this vertical split the left component is the top pane, so the options bar sits above
        // the two columns.
        jSplitPane_Main.setLeftComponent(jPanel_Options);

        add(jSplitPane_Main, BorderLayout.CENTER);
    }
    
    /**
     * Creates a playlist titled with the text field and with the visibility from the combo box.
     * Only an exactly empty title is refused, so a title of spaces is still sent.
     */
    private void btnCreateActionPerformed(ActionEvent evt) {
        if (txtCreate.getText().equals("")) {
            return;
        }
        
        try {
            // use the PlaylistSnippet object to set the title
            PlaylistSnippet playlistSnippet = new PlaylistSnippet();
            playlistSnippet.setTitle(txtCreate.getText());
            
            // use the PlaylistStatus object to set the visibility chosen in the combo box
            PlaylistStatus playlistStatus = new PlaylistStatus();
            // For example, "Private" is sent as "private".
            playlistStatus.setPrivacyStatus(cmbVisibility.getSelectedItem().toString().toLowerCase());
            
            // create a new Playlist and associate the PlaylistSnippet and
            // PlaylistStatus objects with it
            Playlist newPlaylist = new Playlist();
            newPlaylist.setSnippet(playlistSnippet);
            newPlaylist.setStatus(playlistStatus);
            
            // inserts the Playlist into the authenticated users channel
            YouTube.Playlists.Insert playlistInsertCommand = youtube.playlists().insert("snippet,status", newPlaylist);
            
            playlistInsertCommand.execute();
            // The selection is dropped before the playlist column is rebuilt, because the rebuilt
            // rows all start unselected.
            selectedVideos.clear();
            selectedPlaylistItems.clear();
            selectedPlaylist = null;
            
            getPlaylistList();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the playlist chosen in the left column by its id; the request is only sent when a
     * row is selected.
     */
    private void btnDeleteActionPerformed(ActionEvent evt) {
        if (selectedPlaylist == null) {
            return;
        }
        
        try {
            // DELETE the playlist that is currently selected by its playlistID
            YouTube.Playlists.Delete playlistDeleteCommand = youtube.playlists().delete(selectedPlaylist.getId());
            playlistDeleteCommand.execute();
            
            // The deleted playlist's row disappears in the reload below, so nothing may keep
            // pointing at it.
            selectedVideos.clear();
            selectedPlaylistItems.clear();
            selectedPlaylist = null;
            
            getPlaylistList();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes each selected playlist item by its item id, one request per item in the order they
     * were clicked, then reloads the video column. With an empty selection no request is sent, but
     * the column is still reloaded.
     */
    private void btnRemoveActionPerformed(ActionEvent evt) {
        if (selectedPlaylist == null || selectedPlaylistItems == null) {
            return;
        }
        
        try {
            //Loop through all selected PlaylistItems and delete them
            for (int i=0; i<selectedPlaylistItems.size(); i++) { 
                // delete the currently selected video based on its playlistItemID.
                YouTube.PlaylistItems.Delete playlistItemsDeleteCommand = youtube.playlistItems().delete(selectedPlaylistItems.get(i).getId());
                // An IOException from any request ends the loop and goes straight to the catch,
                // skipping the clearing and the reload below.
                playlistItemsDeleteCommand.execute();
            }
            // Cleared before the reload, because the rebuilt video rows all start unselected.
            selectedVideos.clear();
            selectedPlaylistItems.clear();
            
            //Get the video list again for the current Playlist
            getVideoList(selectedPlaylist);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Asks for one page of the authenticated user's playlists (setMine), at most 50, and rebuilds
     * the left column with one clickable row per playlist, showing its thumbnail and title. No
     * page token is sent, so only that first page is shown.
     */
    private void getPlaylistList() throws IOException {
        // queries all of the playlists, retrieving the playlist id,
        // snippet which includes the title, and the status
        // which includes the visibility of the playlists

        YouTube.Playlists.List playlistRequest = youtube.playlists().list("id,snippet,status");
        playlistRequest.setMine(true);
        playlistRequest.setMaxResults(NUMBER_OF_PLAYLISTS_RETURNED);

        // this object contains the response of the playlist list method
        PlaylistListResponse playlistResult = playlistRequest.execute();

        // this contains the list of playlist returned
        final List<Playlist> playlistList = playlistResult.getItems();

        // loop through all playlists retrieved, and show the thumbnail
        // and title of each playlist on screen
        final int size = playlistList.size();
        
        // One grid row per playlist; a size of zero is accepted because GridLayout allows zero
        // rows when there is one column.
        jPanel_Playlists.setLayout(new GridLayout(size, 1));
        // Old rows are removed first so that a reload after create or delete replaces the column
        // instead of appending to it.
        jPanel_Playlists.removeAll();
        
        for (int i=0; i < size; ++i) {
            final Playlist playlist = playlistList.get(i);
            final JPanel playlistPanel = new JPanel();
            playlistPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            playlistPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // Left click on an unselected row makes it the single selected playlist and loads its
            // videos; left click on the selected row deselects it. Any exception from the video
            // load is caught and printed here.
            playlistPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent ep) {
                    try {
                        if (SwingUtilities.isLeftMouseButton(ep)) {
                            // Colours are compared by reference, so this depends on the selected
                            // state always being set with the same Variables.selectedBG object.
                            if (playlistPanel.getBackground() != Variables.selectedBG) {
                                if (lastSelectedPlaylistPanel != null) {
                                    lastSelectedPlaylistPanel.setBackground(Variables.defaultBG);
                                }
                                lastSelectedPlaylistPanel = playlistPanel;
                                playlistPanel.setBackground(Variables.selectedBG);
                                
                                selectedPlaylist = playlist;
                                // Video selections belong to the previous playlist, so they are
                                // cleared before its videos are replaced.
                                selectedVideos.clear();
                                selectedPlaylistItems.clear();
                                
                                getVideoList(playlist);
                            } else {
                                // The cursor is still over the row, so it returns to the hover
                                // colour rather than the default. No playlist stays selected, so
                                // Delete and Remove do nothing until a row is selected again.
                                playlistPanel.setBackground(Variables.hoverBG);
                                selectedPlaylist = null;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                
                @Override
                public void mouseReleased(MouseEvent ep) {
                }

                @Override
                public void mouseEntered(MouseEvent ep) {
                    // Hover colouring never overrides the selected colour, so a selected row keeps
                    // its look as the mouse passes.
                    if (playlistPanel.getBackground() != Variables.selectedBG){
                        playlistPanel.setBackground(Variables.hoverBG);
                    }
                }

                @Override
                public void mouseExited(MouseEvent ep) {
                    if (playlistPanel.getBackground() != Variables.selectedBG){
                        playlistPanel.setBackground(Variables.defaultBG);
                    }
                }
            });

            // Same element as playlist above; its snippet supplies the title and the thumbnail
            // URL.
            PlaylistSnippet playlistSnippet = playlistList.get(i).getSnippet();
            JLabel lblTitle = new JLabel(playlistSnippet.getTitle());
            
            BufferedImage image;
            try {
                Thumbnail thumbnail = playlistSnippet.getThumbnails().getDefault();
                URL url = new URL(thumbnail.getUrl());
                // The image is downloaded on the calling thread, so each row adds a network read
                // before the column is shown.
                image = ImageIO.read(url);
            } catch (IOException e) {
                // A new TYPE_INT_RGB image has all pixels zero, so the placeholder is a black 120
                // by 90 box.
                image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB); // blank placeholder thumbnail
            }
            JLabel lblThumb = new JLabel(new ImageIcon(image));
            lblThumb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            
            playlistPanel.add(lblThumb);
            playlistPanel.add(lblTitle);
            // BoxLayout along X places the thumbnail first and the title to its right, in the
            // order they were added.
            playlistPanel.setLayout(new BoxLayout(playlistPanel, BoxLayout.X_AXIS));
            playlistPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
            
            jPanel_Playlists.add(playlistPanel);
        }
        
        jPanel_Playlists.revalidate();
        jPanel_Playlists.repaint();
        // The panel is set back as the scroll pane's view so the scrolling picks up its new size.
        jScrollPane_Playlists.getViewport().add(jPanel_Playlists);
        // Each scroll step moves 50 pixels, instead of the very small default, with rows about a
        // thumbnail high.
        jScrollPane_Playlists.getVerticalScrollBar().setUnitIncrement(50);
    }
    
    /**
     * Makes playlist the current selection, collects every item of it across all result pages,
     * then builds one clickable row per item in the right column. Each item costs one extra videos
     * request to look up its video.
     */
    private void getVideoList(Playlist playlist) throws IOException {
        /*
        Gets the video list of the playlist (the playlist objects you got from
        the mineList)
        */

        selectedPlaylist = playlist;

        // new list for storing the playlist items of the playlist
        List<PlaylistItem> playlistItemList = new ArrayList<>();

        // a playlist objects id can be used to get the videos of the playlist
        YouTube.PlaylistItems.List playlistItemRequest = youtube.playlistItems().list("id,contentDetails,snippet,status");
        playlistItemRequest.setPlaylistId(selectedPlaylist.getId());

        // call the API and put all videos into a list
        String nextToken = "";
        // The first request sends an empty token for the first page; if a response carries a next
        // token such as "X", the next request asks for that page, and a null token ends the loop.
        do {
            playlistItemRequest.setPageToken(nextToken);
            PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();

            // added all the videos to the playlistitemlist
            playlistItemList.addAll(playlistItemResult.getItems());

            nextToken = playlistItemResult.getNextPageToken();
        } while (nextToken != null);

        // loop through all the items in playlistItemList
        // and show each item's thumbnail and snippet title (video title)
        Iterator<PlaylistItem> playlistIterator = playlistItemList.iterator();

        // One grid row per collected item, sized before any row is added.
        jPanel_Videos.setLayout(new GridLayout(playlistItemList.size(), 1));
        // The old rows are cleared and redrawn at once, so the column shows empty while the slow
        // per-item requests run.
        jPanel_Videos.removeAll();
        jPanel_Videos.revalidate();
        jPanel_Videos.repaint();
        
        while(playlistIterator.hasNext()) {
            final PlaylistItem playlistItem = playlistIterator.next();

            // fetch the full video resource for this playlist item
            String videoID = playlistItem.getSnippet().getResourceId().getVideoId();
            // The video is looked up by the id that the playlist item points to; the result is
            // only kept for selectedVideos.
            YouTube.Videos.List listVideosRequest = youtube.videos().list("id,snippet,contentDetails,statistics,status").setId(videoID);
            VideoListResponse listResponse = listVideosRequest.execute();
            final List<Video> videoList = listResponse.getItems();
            // A video the lookup no longer finds, such as a deleted one, is held as null so that
            // its item can still be selected and removed.
            final Video video = videoList.isEmpty() ? null : videoList.get(0);
            
            final JPanel videoPanel = new JPanel();
            videoPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            videoPanel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            videoPanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent ev) {
                    try {
                        if (SwingUtilities.isLeftMouseButton(ev)) {
                            // Unlike playlist rows, any number of video rows can be selected at
                            // once; each click toggles one row.
                            if (videoPanel.getBackground() != Variables.selectedBG) {
                                videoPanel.setBackground(Variables.selectedBG);
                                selectedVideos.add(video);
                                selectedPlaylistItems.add(playlistItem);
                            } else {
                                videoPanel.setBackground(Variables.hoverBG);
                                // List.remove(Object) drops the first equal entry, so for a null
                                // video it removes the first null in the list.
                                selectedVideos.remove(video);
                                selectedPlaylistItems.remove(playlistItem);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void mouseReleased(MouseEvent ev) {
                }

                @Override
                public void mouseEntered(MouseEvent ep) {
                    if (videoPanel.getBackground() != Variables.selectedBG){
                        videoPanel.setBackground(Variables.hoverBG);
                    }
                }

                @Override
                public void mouseExited(MouseEvent ep) {
                    if (videoPanel.getBackground() != Variables.selectedBG){
                        videoPanel.setBackground(Variables.defaultBG);
                    }
                }
            });
            
            BufferedImage image;
            try {
                Thumbnail thumbnail = playlistItem.getSnippet().getThumbnails().getDefault();
                URL url = new URL(thumbnail.getUrl());
                image = ImageIO.read(url);
            } catch (IOException | NullPointerException e) {
                // Same fallback size as the playlist thumbnails, so both columns line up. Also used
                // for a deleted or private video, whose item has no thumbnails.
                image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB); // blank placeholder thumbnail
            }
            JLabel lblThumb = new JLabel(new ImageIcon(image));
            lblThumb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            
            // The title comes from the playlist item, not from the video lookup, so it is shown
            // even when video is null.
            JLabel lblTitle = new JLabel(playlistItem.getSnippet().getTitle());
	    
            videoPanel.add(lblThumb);
            videoPanel.add(lblTitle);
            videoPanel.setLayout(new BoxLayout(videoPanel, BoxLayout.X_AXIS));
            videoPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
            
            jPanel_Videos.add(videoPanel); 
            
            // Revalidating after each row makes the column grow row by row while the remaining
            // videos are still loading.
            jPanel_Videos.revalidate();
            jPanel_Videos.repaint();
            jScrollPane_Videos.getViewport().add(jPanel_Videos);
            jScrollPane_Videos.getVerticalScrollBar().setUnitIncrement(50);
        }
    }
    
    /**
     * Builds the YouTube client with the full youtube scope and stores it in the static field
     * shared by every instance. On any failure the error is printed and youtube keeps its previous
     * value, which is null when no client has been built yet.
     */
    private void authorize() {
        List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube");
        
        try {
            Credential credential = Auth.authorize(scopes, "heavenDrill", false);
            
            youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, credential).setApplicationName("Youtube Account Management").build();
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            // The JSON error details give the HTTP status code and the service's message.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}

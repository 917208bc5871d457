/*
 * A Swing panel that signs in to the YouTube Data API, lists the signed-in channel's uploads as
 * clickable rows, and lets the user edit, delete or open the chosen video. The constructor builds
 * the widgets, stores an authorized client in a static field, then fetches the uploads playlist
 * page by page and builds one row per item. Clicking a row fetches the full video record into
 * selectedVideo and fills the detail form on the right. The tag buttons edit the list model in
 * place, and Save copies the form back into that same record before sending an update. Save and
 * Delete both reload the whole list afterwards.
 */
package heaven.drill.gui;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.google.common.collect.Lists;

import heaven.drill.Auth;
import heaven.drill.Variables;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The left side of a split pane holds the video rows and the right side holds the editable detail
 * form; both sides share selectedVideo and the static client.
 */
public class UploadsGUI extends javax.swing.JPanel {
    /**
     * Shared by every instance, and each construction calls authorize, which replaces it on
     * success. If authorization throws, the field keeps whatever an earlier instance set, or null
     * if none did.
     */
    private static YouTube youtube;
    /**
     * Set by populateInfo, and emptied when loading a clicked video fails. Save, Delete, Open in
     * Browser and the tag buttons do nothing while it is null.
     */
    private Video selectedVideo;
    /**
     * The row that currently has the selected background, so the next click on another row can
     * reset it to the default colour.
     */
    private JPanel lastSelectedVideoPanel;
    
    /**
     * The order matters: initComponents must run first because getUploadsList fills jPanel_Videos
     * and the videos scroll pane, and authorize must run before it because the requests need the
     * client. An IOException from the channel or playlist requests reaches the caller.
     */
    public UploadsGUI() throws IOException {
        initComponents();
        authorize();
        // Without a client, as when sign-in fails, the list stays empty.
        if (youtube != null) {
            getUploadsList();
        }
    }
    
    /**
     * Finds the signed-in channel with a channels.list call limited to mine, takes the uploads
     * playlist id from its related playlists, collects every item across all pages, then rebuilds
     * the rows. Only the first channel returned is used. A null item list skips the rebuild, while
     * an empty but non-null list makes get(0) throw IndexOutOfBoundsException.
     */
    private void getUploadsList() throws IOException {
        // Get the authorized users channel
        YouTube.Channels.List channelRequest = youtube.channels().list("id,snippet,contentDetails,statistics,status");
        channelRequest.setMine(true);
        ChannelListResponse channelResult = channelRequest.execute();
        
        List<Channel> channelList = channelResult.getItems();
        if (channelList != null) {
            // Get the list of playlists connected to the authorized users channel
            String uploadPlaylistId = channelList.get(0).getContentDetails().getRelatedPlaylists().getUploads();
            List<PlaylistItem> playlistItemList = new ArrayList<>();
            YouTube.PlaylistItems.List playlistItemRequest = youtube.playlistItems().list("id,contentDetails,snippet,status");
            playlistItemRequest.setPlaylistId(uploadPlaylistId);
            
            // An empty token asks for the first page. Each response's next-page token feeds the
            // next request, and a null token ends the loop. For example, tokens "", A and B
            // followed by a response with no token make three requests.
            String nextToken = "";
            do {
                // Request the items of the playlist
                playlistItemRequest.setPageToken(nextToken);
                PlaylistItemListResponse playlistItemResult = playlistItemRequest.execute();

                // Items from every page gather in one list, so no row is built until the last page
                // has arrived.
                playlistItemList.addAll(playlistItemResult.getItems());

                nextToken = playlistItemResult.getNextPageToken();
            } while (nextToken != null);
            
            // The size sets the grid's row count, and the iterator yields the items in playlist
            // order.
            listResults(playlistItemList.size(), playlistItemList.iterator());
        }
    }
    
    /**
     * Rebuilds the left pane with one row per item. A GridLayout with size rows and one column
     * gives every row the same height and replaces the GroupLayout set in initComponents. A size
     * of zero is legal, because GridLayout treats zero rows as any number of rows when the column
     * count is one.
     */
    private void listResults(int size, Iterator<PlaylistItem> playlistIterator) throws IOException {
        jPanel_Videos.setLayout(new GridLayout(size, 1));
        // Drops the rows from the previous load; Save and Delete depend on this when they call
        // getUploadsList again.
        jPanel_Videos.removeAll();
        // Repainted here too, so the old rows go even when no item comes back.
        jPanel_Videos.revalidate();
        jPanel_Videos.repaint();
        while (playlistIterator.hasNext()) {
            // Get playlist item in list of playlist items
            final PlaylistItem playlistItem = playlistIterator.next();
            
            // Makes the video thumbnail and title look like a link
            final JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            
            // Drives the three row colours from Variables: defaultBG, hoverBG and selectedBG. The
            // colours are compared by reference, so a row counts as selected only while it holds
            // that exact object.
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    try {
                        // Handle a single left click
                       if(SwingUtilities.isLeftMouseButton(e)) {
                            // A left click on an unselected row clears the previous highlight and
                            // marks this row. A left click on the row that is already selected
                            // turns it back to the hover colour, although lastSelectedVideoPanel
                            // still points to it. In both cases the details are loaded again.
                            if (panel.getBackground() != Variables.selectedBG) {
                                // Make sure only one panel can be selected at once
                                if (lastSelectedVideoPanel != null) {
                                    lastSelectedVideoPanel.setBackground(Variables.defaultBG);
                                }

                                lastSelectedVideoPanel = panel;
                                panel.setBackground(Variables.selectedBG);
                            } else {
                                panel.setBackground(Variables.hoverBG);
                            }
                            // If loading the details throws, the detail pane keeps showing the
                            // previous video, and no video stays selected for Save or Delete.
                            populateInfo(playlistItem);
                       }
                    } catch (Exception ex) { selectedVideo = null; }
                }
                
                @Override
                public void mouseReleased(MouseEvent e) {
                    // When video panel is selected then released
                }

                // Hovering recolours only rows that are not selected, so the selection highlight
                // survives mouse movement.
                @Override
                public void mouseEntered (MouseEvent e) {
                    if (panel.getBackground() != Variables.selectedBG) {
                        panel.setBackground(Variables.hoverBG);
                    }
                }

                @Override
                public void mouseExited(MouseEvent e) {
                    // Leaving a row restores the default colour, again skipping the selected row.
                    if (panel.getBackground() != Variables.selectedBG) {
                        panel.setBackground(Variables.defaultBG);
                    }
                }
            });
            
            // Each row's default thumbnail is read from its address with ImageIO. A malformed
            // address is also an IOException, so it takes the same path as a failed download. In
            // that case a blank 120 by 90 image, black because new pixels are zero, takes its
            // place so the row keeps its shape.
            BufferedImage image;

            // Retrieves video thumb reference and creates a bufferedimage object
            // Then create an image icon from the bufferedimage and set that to the label
            try {
                Thumbnail thumbnail = playlistItem.getSnippet().getThumbnails().getDefault();
                URL url = new URL(thumbnail.getUrl());
                image = ImageIO.read(url);
            } catch (IOException e) {
                image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            }

            // Creates a label that is a video thumbnail
            JLabel lblThumb = new JLabel(new ImageIcon(image));
            // A 5-pixel right border keeps the title from touching the thumbnail.
            lblThumb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            
            // Creates a label for the title of the video
            JLabel lblTitle = new JLabel(playlistItem.getSnippet().getTitle());
            
            panel.add(lblThumb);
            panel.add(lblTitle);
            // The BoxLayout is built for this panel, since a BoxLayout cannot be shared between
            // containers. It places the thumbnail and the title side by side, and left alignment
            // keeps the rows flush with the pane's edge.
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);
            
            // Add the video panel to the left panel that holds them and refresh layout/graphics
            jPanel_Videos.add(panel);
            // Layout is refreshed after each row. The refresh at the top of the method covers the
            // case where no row is added.
            jPanel_Videos.revalidate();
            jPanel_Videos.repaint();
            
            // A JViewport holds a single child, so adding the same panel again leaves it as the
            // view. A unit increment of 50 pixels moves the list by that much for each arrow click
            // or wheel notch.
            jScrollPane_Videos.getViewport().add(jPanel_Videos);
            jScrollPane_Videos.getVerticalScrollBar().setUnitIncrement(50);
         }
    }
    
    /**
     * Called only from a row's mouse handler, which catches any exception from here. It fetches
     * the full video by the id in the item's resource id and stores it in selectedVideo before
     * filling any field. It then fills the statistics labels, definition, captions, name,
     * description, tooltip, visibility and tags.
     */
    private void populateInfo(PlaylistItem playlistItem) throws IOException {
        // List with the details of a single video passed in as a playlistItem
        String videoID = playlistItem.getSnippet().getResourceId().getVideoId();
        
        // Every part listed here lands in the Video object that Save later sends back whole, so
        // this string decides which parts the update carries.
        YouTube.Videos.List listVideosRequest = youtube.videos().list("id,snippet,contentDetails,fileDetails,liveStreamingDetails,player,processingDetails,recordingDetails,statistics,status,suggestions,topicDetails").setId(videoID);
        VideoListResponse listResponse = listVideosRequest.execute();
        List<Video> videoList = listResponse.getItems();
        
        // Only the first match is used. An empty result throws IndexOutOfBoundsException, which
        // the caller turns into a cleared selection.
        Video video = videoList.get(0);
        VideoSnippet snippet = video.getSnippet();
        
        // Save this to be used later for updating
        selectedVideo = video;
        
        // Update with the number of views, likes, dislikes, comments, and favorites for the video.
        // A count the video hides, such as comments when they are off, shows as "-".
        String numViews = Objects.toString(selectedVideo.getStatistics().getViewCount(), "-");
        String numLikes = Objects.toString(selectedVideo.getStatistics().getLikeCount(), "-");
        String numDislikes = Objects.toString(selectedVideo.getStatistics().getDislikeCount(), "-");
        String numComments = Objects.toString(selectedVideo.getStatistics().getCommentCount(), "-");
        String numFavorites = Objects.toString(selectedVideo.getStatistics().getFavoriteCount(), "-");
        
        // The labels keep the prefix text that initComponents set, so a view count of 1234 shows
        // as "Views: 1234".
        lblViews.setText("Views: " + numViews);
        lblLikes.setText("Likes: " + numLikes);
        lblDislikes.setText("Dislikes: " + numDislikes);
        lblComments.setText("Comments: " + numComments);
        lblFavorites.setText("Favorites: " + numFavorites);
        
        // String definition and isCaptioned get information about high or standard definition
        // and whether or not there are captions available
        String definition = selectedVideo.getContentDetails().getDefinition();
        String isCaptioned = selectedVideo.getContentDetails().getCaption();
        
        // Only "sd" and "hd" change the label, and any other value leaves the previous video's
        // text in place. A null definition throws NullPointerException, which ends the load in the
        // mouse handler.
        if (definition.equals("sd")) {
            lblDefinition.setText("Standard Definition");
        } else if (definition.equals("hd")) {
            lblDefinition.setText("High Definition");
        }
        
        // The API gives captions as the text "true" or "false", not as a boolean, so the check
        // compares strings. Any other value leaves the label unchanged.
        if (isCaptioned.equals("true")) {
            lblCaptioned.setText("Captions: Yes");
        } else if (isCaptioned.equals("false")) {
            lblCaptioned.setText("Captions: No");
        }        
        
        // Update with video name and description
        String title = playlistItem.getSnippet().getTitle();
        String description = playlistItem.getSnippet().getDescription();
        
        txtName.setText(title);
        txtDescription.setText(description);
        
        // Sets a tooltip with the video address for the "Open in Browser" button
        String url = "http://www.youtube.com/watch?v=" + selectedVideo.getId();
        btnBrowser.setToolTipText(url);
        
        // Sets the visibility combobox to either "Public" "Private" or "Unlisted"
        String status = selectedVideo.getStatus().getPrivacyStatus();
        // Maps the lowercase API value to the combo index in the order set in initComponents:
        // Public 0, Private 1, Unlisted 2. Save lowercases the chosen text, so "Unlisted" goes
        // back as "unlisted". An unknown status keeps whatever index was selected before.
        if (status.equals("public")) {
            cmbVisibility.setSelectedIndex(0);
        } else if (status.equals("private")) {
            cmbVisibility.setSelectedIndex(1);
        } else if (status.equals("unlisted")) {
            cmbVisibility.setSelectedIndex(2);
        }
        
        // Update the list of tags
        List<String> tags = snippet.getTags();
        // A fresh model for each selection stops tags from the previous video carrying over. This
        // DefaultListModel is the one the tag buttons and Save cast to and edit.
        DefaultListModel model = new DefaultListModel();
        
        // Videos without tags have no tag list
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                model.addElement(tags.get(i));
            }
        }
        
        lstTags.setModel(model);
    }
    
    /**
     * Builds the split pane, with the video rows in a scroll pane on the left and the detail form
     * in a scroll pane on the right. Each button's listener forwards to one of the handlers below.
     * A resize weight of 0.5 shares extra width equally between the two sides.
     */
    private void initComponents() {

        jSplitPane_Main = new javax.swing.JSplitPane();
        jScrollPane_Videos = new javax.swing.JScrollPane();
        jPanel_Videos = new javax.swing.JPanel();
        jScrollPane_Info = new javax.swing.JScrollPane();
        jPanel_Info = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        txtName = new javax.swing.JTextField();
        lblDescription = new javax.swing.JLabel();
        jScrollPane_Description = new javax.swing.JScrollPane();
        txtDescription = new javax.swing.JTextArea();
        lblTags = new javax.swing.JLabel();
        jScrollPane_Tags = new javax.swing.JScrollPane();
        lstTags = new javax.swing.JList<>();
        txtAddTag = new javax.swing.JTextField();
        btnAddTag = new javax.swing.JButton();
        btnRemoveTag = new javax.swing.JButton();
        btnSave = new javax.swing.JButton();
        btnDelete = new javax.swing.JButton();
        lblVisibility = new javax.swing.JLabel();
        cmbVisibility = new javax.swing.JComboBox<>();
        btnBrowser = new javax.swing.JButton();
        lblViews = new javax.swing.JLabel();
        lblLikes = new javax.swing.JLabel();
        lblDislikes = new javax.swing.JLabel();
        lblComments = new javax.swing.JLabel();
        lblFavorites = new javax.swing.JLabel();
        lblDefinition = new javax.swing.JLabel();
        lblCaptioned = new javax.swing.JLabel();

        setLayout(new java.awt.BorderLayout());

        jSplitPane_Main.setResizeWeight(0.5);

        // This placeholder layout on the rows panel lasts only until listResults sets a
        // GridLayout.
        javax.swing.GroupLayout jPanel_VideosLayout = new javax.swing.GroupLayout(jPanel_Videos);
        jPanel_Videos.setLayout(jPanel_VideosLayout);
        jPanel_VideosLayout.setHorizontalGroup(
            jPanel_VideosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 21, Short.MAX_VALUE)
        );
        jPanel_VideosLayout.setVerticalGroup(
            jPanel_VideosLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 591, Short.MAX_VALUE)
        );

        jScrollPane_Videos.setViewportView(jPanel_Videos);

        jSplitPane_Main.setLeftComponent(jScrollPane_Videos);

        lblName.setLabelFor(txtName);
        lblName.setText("Name:");

        lblDescription.setLabelFor(txtDescription);
        lblDescription.setText("Description:");

        txtDescription.setColumns(20);
        txtDescription.setRows(5);
        jScrollPane_Description.setViewportView(txtDescription);

        lblTags.setLabelFor(lstTags);
        lblTags.setText("Tags:");

        jScrollPane_Tags.setViewportView(lstTags);

        btnAddTag.setText("Add Tag:");
        btnAddTag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnAddTagActionPerformed(evt);
            }
        });

        btnRemoveTag.setText("Remove Tag");
        btnRemoveTag.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnRemoveTagActionPerformed(evt);
            }
        });

        btnSave.setText("Save Video Information");
        btnSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSaveActionPerformed(evt);
            }
        });

        btnDelete.setText("Delete Video");
        btnDelete.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnDeleteActionPerformed(evt);
            }
        });

        lblVisibility.setLabelFor(cmbVisibility);
        lblVisibility.setText("Visibility:");

        // The order and spelling here must match the index mapping in populateInfo and the
        // lowercasing in Save.
        cmbVisibility.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Public", "Private", "Unlisted" }));

        btnBrowser.setText("Open in Browser");
        btnBrowser.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowserActionPerformed(evt);
            }
        });

        lblViews.setText("Views:");

        lblLikes.setText("Likes:");

        lblDislikes.setText("Dislikes:");

        lblComments.setText("Comments:");

        lblFavorites.setText("Favorites:");

        lblDefinition.setText("Definition");

        lblCaptioned.setText("Captions:");

        // The fixed widths are 322 for the description, 175 for the tag list and 265 for the name
        // field. The statistics labels and Save share one column, while visibility, definition,
        // captions, the browser button and Delete share the next.
        javax.swing.GroupLayout jPanel_InfoLayout = new javax.swing.GroupLayout(jPanel_Info);
        jPanel_Info.setLayout(jPanel_InfoLayout);
        jPanel_InfoLayout.setHorizontalGroup(
            jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel_InfoLayout.createSequentialGroup()
                .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addGap(10, 10, 10)
                        .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(lblTags)
                            .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                .addGroup(jPanel_InfoLayout.createSequentialGroup()
                                    .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(jScrollPane_Tags, javax.swing.GroupLayout.PREFERRED_SIZE, 175, javax.swing.GroupLayout.PREFERRED_SIZE)
                                        .addComponent(btnRemoveTag))
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                        .addComponent(btnAddTag)
                                        .addComponent(txtAddTag)))
                                .addComponent(jScrollPane_Description, javax.swing.GroupLayout.PREFERRED_SIZE, 322, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addGroup(jPanel_InfoLayout.createSequentialGroup()
                                    .addComponent(lblName)
                                    .addGap(4, 4, 4)
                                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, 265, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addComponent(lblDescription))))
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(btnSave)
                            .addComponent(lblViews)
                            .addComponent(lblLikes)
                            .addComponent(lblDislikes)
                            .addComponent(lblComments)
                            .addComponent(lblFavorites))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(btnDelete, javax.swing.GroupLayout.PREFERRED_SIZE, 136, javax.swing.GroupLayout.PREFERRED_SIZE)
                            .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(lblCaptioned)
                                .addComponent(lblDefinition)
                                .addComponent(btnBrowser)
                                .addGroup(jPanel_InfoLayout.createSequentialGroup()
                                    .addComponent(lblVisibility)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(cmbVisibility, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                .addGap(14, 14, 14))
        );
        // Rows stack from name and description down to the tags, then the visibility block beside
        // the statistics. A stretchable gap of at least 97 pushes Save and Delete to the bottom of
        // the form.
        jPanel_InfoLayout.setVerticalGroup(
            jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel_InfoLayout.createSequentialGroup()
                .addGap(11, 11, 11)
                .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addGap(3, 3, 3)
                        .addComponent(lblName))
                    .addComponent(txtName, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addComponent(lblDescription)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane_Description, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(lblTags)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addComponent(jScrollPane_Tags, javax.swing.GroupLayout.PREFERRED_SIZE, 151, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(btnRemoveTag))
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addComponent(btnAddTag)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(txtAddTag, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(lblVisibility)
                            .addComponent(cmbVisibility, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addGap(6, 6, 6)
                        .addComponent(lblDefinition)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblCaptioned)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(btnBrowser))
                    .addGroup(jPanel_InfoLayout.createSequentialGroup()
                        .addComponent(lblViews)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblLikes)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblDislikes)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblComments)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(lblFavorites)))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 97, Short.MAX_VALUE)
                .addGroup(jPanel_InfoLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(btnSave)
                    .addComponent(btnDelete))
                .addContainerGap())
        );

        jScrollPane_Info.setViewportView(jPanel_Info);

        jSplitPane_Main.setRightComponent(jScrollPane_Info);

        add(jSplitPane_Main, java.awt.BorderLayout.CENTER);
    }

    private void btnBrowserActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnBrowserActionPerformed
        // The address uses the same form as the tooltip set in populateInfo. A failure to open a
        // browser is printed.
        if(selectedVideo == null) return;
        
        try {
            // Desktop.getDesktop throws UnsupportedOperationException on platforms without desktop
            // support, and the broad catch prints that too.
            Desktop.getDesktop().browse(new URI("http://www.youtube.com/watch?v=" + selectedVideo.getId()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }//GEN-LAST:event_btnBrowserActionPerformed

    /**
     * Deletes the selected video on the server by its id and then reloads the list. If the delete
     * request throws, the reload is skipped and only the stack trace is printed.
     */
    private void btnDeleteActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnDeleteActionPerformed
        if(selectedVideo == null) return;
        
        try {
            YouTube.Videos.Delete deleteVideoRequest = youtube.videos().delete(selectedVideo.getId());
            deleteVideoRequest.execute();
            
        getUploadsList();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        
    }//GEN-LAST:event_btnDeleteActionPerformed

    /**
     * Edits selectedVideo in place: it sets the privacy from the combo, the title and description
     * from the text fields, and the tags from the list model. It then sends the whole record as an
     * update and reloads the list whatever the outcome.
     */
    private void btnSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnSaveActionPerformed
        if(selectedVideo == null) return;
        
        // Retrieves both the snippet and tag list of the current selectedVideo
        VideoSnippet snippet = selectedVideo.getSnippet();
        DefaultListModel model = (DefaultListModel) lstTags.getModel();
        
        // The video's own status, so that only its privacy changes and its other settings are sent
        // back as they are
        VideoStatus videoStatus = selectedVideo.getStatus();
        // The combo text is lowercased to match the API's values, for example "Private" becomes
        // "private".
        videoStatus.setPrivacyStatus(cmbVisibility.getSelectedItem().toString().toLowerCase());
        
        snippet.setTitle(txtName.getText());
        snippet.setDescription(txtDescription.getText());
        
        List<String> tagsList = new ArrayList<>();
        
        // Tags are copied in list order. A model holding "a" and "b" sends ["a", "b"], and an
        // empty model sends an empty list.
        for (int i = 0; i < model.size(); i++) {
            tagsList.add(model.get(i).toString());
        }
        
        snippet.setTags(tagsList);
        selectedVideo.setSnippet(snippet);
        
        
        try {
            // Execute the video update to the YouTube server
            YouTube.Videos.Update updateVideosRequest = youtube.videos().update("snippet,contentDetails,fileDetails,liveStreamingDetails,player,processingDetails,recordingDetails,statistics,status,suggestions,topicDetails", selectedVideo);
            updateVideosRequest.execute();
        } catch (IOException ex) {
            // A failed update is printed and still refreshes the list below
            ex.printStackTrace();
        } finally {
            try {
            getUploadsList();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }//GEN-LAST:event_btnSaveActionPerformed

    /**
     * Removes a tag from the local list only, and the server sees the change only after Save. With
     * several tags selected, getSelectedIndex gives the lowest index, so just that one is removed.
     */
    private void btnRemoveTagActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnRemoveTagActionPerformed
        if(selectedVideo == null) return;
        
        DefaultListModel model = (DefaultListModel) lstTags.getModel();
        
        if (lstTags.getSelectedValue() != null) {
            model.remove(lstTags.getSelectedIndex());
        }
    }//GEN-LAST:event_btnRemoveTagActionPerformed

    /**
     * Appends the typed text to the local list, where it waits for Save. Only an exactly empty
     * field is ignored, so spaces and duplicates are added as typed, and the field keeps its text.
     */
    private void btnAddTagActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btnAddTagActionPerformed
        if(selectedVideo == null) return;
        
        DefaultListModel model = (DefaultListModel) lstTags.getModel();
        
        if (!txtAddTag.getText().equals("")){
            model.addElement(txtAddTag.getText());
        }
    }//GEN-LAST:event_btnAddTagActionPerformed

    // Authorize Program 
    private void authorize() {
        // Asks for the single youtube scope, which covers reading and managing the account's
        // videos as the handlers here do. The scope list, the string "heavenDrill" and false go to
        // Auth.authorize, and its credential builds the client together with Auth's transport and
        // JSON factory.
        List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube");

        try {
            // Authorize the request.
            Credential credential = Auth.authorize(scopes, "heavenDrill", false);

            // This object is used to make YouTube Data API requests.
            youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, credential).setApplicationName("Youtube Account Management").build();
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            // A service error prints its code and message. Any other Throwable is only printed,
            // and in both cases the static client is not replaced.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : " + e.getDetails().getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAddTag;
    private javax.swing.JButton btnBrowser;
    private javax.swing.JButton btnDelete;
    private javax.swing.JButton btnRemoveTag;
    private javax.swing.JButton btnSave;
    /**
     * Its items are the three visibility names whose positions populateInfo relies on.
     */
    private javax.swing.JComboBox cmbVisibility;
    private javax.swing.JPanel jPanel_Info;
    /**
     * The container for the video rows. listResults replaces its layout and its children on every
     * load.
     */
    private javax.swing.JPanel jPanel_Videos;
    private javax.swing.JScrollPane jScrollPane_Tags;
    private javax.swing.JScrollPane jScrollPane_Description;
    private javax.swing.JScrollPane jScrollPane_Info;
    private javax.swing.JScrollPane jScrollPane_Videos;
    private javax.swing.JSplitPane jSplitPane_Main;
    private javax.swing.JLabel lblCaptioned;
    private javax.swing.JLabel lblComments;
    private javax.swing.JLabel lblDefinition;
    private javax.swing.JLabel lblDescription;
    private javax.swing.JLabel lblDislikes;
    private javax.swing.JLabel lblFavorites;
    private javax.swing.JLabel lblLikes;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblTags;
    private javax.swing.JLabel lblViews;
    private javax.swing.JLabel lblVisibility;
    /**
     * Shows the selected video's tags; populateInfo swaps in a new model on each selection.
     */
    private javax.swing.JList lstTags;
    private javax.swing.JTextField txtAddTag;
    private javax.swing.JTextArea txtDescription;
    private javax.swing.JTextField txtName;
    // End of variables declaration//GEN-END:variables
}

/*
 * Shows the signed-in user's YouTube subscriptions as rows of thumbnail and title that can be
 * selected and then removed. The constructor builds the controls and signs in through Auth with
 * the youtube scope. If a client results, it fills the list with getSubscriptionsList.
 * Left-clicking a row toggles it in selectedSubscriptions, which is shown by the selected
 * background colour. Unsubscribe deletes each selected subscription and reloads the list, and
 * Refresh reloads the list and clears the selection. Network calls run on the calling thread,
 * which for the buttons is the event thread.
 */
package heaven.drill.gui;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Subscription;
import com.google.api.services.youtube.model.SubscriptionListResponse;
import com.google.api.services.youtube.model.Thumbnail;
import com.google.common.collect.Lists;

import heaven.drill.Auth;
import heaven.drill.Variables;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingUtilities;

public class SubscriptionsGUI extends javax.swing.JPanel {
    
    /**
     * Static, so every SubscriptionsGUI shares it. A later failed sign-in keeps the client from an
     * earlier successful one.
     */
    private static YouTube youtube;
    /**
     * Only one page of up to 50 subscriptions is requested, and no later pages are fetched.
     */
    private static final long NUMBER_OF_SUBSCRIPTIONS_RETURNED = 50;
    
    /**
     * Subscriptions the user has marked by clicking. Row panels add and remove entries, and the
     * list is cleared after each Refresh or Unsubscribe.
     */
    private final List<Subscription> selectedSubscriptions = new ArrayList<>();
    
    private javax.swing.JButton btnUnsubscribe;
    private javax.swing.JButton btnRefresh;
    private javax.swing.JPanel jPanel_Subscriptions;
    private javax.swing.JScrollPane jScrollPane_Subscriptions;
    
    /**
     * Order matters: the components must exist before rows are added, and the client must exist
     * before the first listing. IOException from that listing reaches the caller. Without a client,
     * as when sign-in fails, the list stays empty.
     */
    public SubscriptionsGUI() throws IOException {
        super();
        initComponents();
        authorize();
        if (youtube != null) {
            getSubscriptionsList();
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        
        btnUnsubscribe = new javax.swing.JButton();
        btnRefresh = new javax.swing.JButton();
        jScrollPane_Subscriptions = new javax.swing.JScrollPane();
        jPanel_Subscriptions = new javax.swing.JPanel();
        
        btnUnsubscribe.setText("Unsubscribe");
        btnUnsubscribe.addActionListener((ActionEvent evt) -> {
            btnUnsubscribeActionPerformed(evt);
        });
        
        btnRefresh.setText("Refresh");
        btnRefresh.addActionListener((ActionEvent evt) -> {
            btnRefreshActionPerformed(evt);
        });
        
        // Starts the list panel as an empty area of 653 by 513 pixels. getSubscriptionsList
        // replaces this GroupLayout with a GridLayout.
        javax.swing.GroupLayout jPanel_SubscriptionsLayout = new javax.swing.GroupLayout(jPanel_Subscriptions);
        jPanel_Subscriptions.setLayout(jPanel_SubscriptionsLayout);
        jPanel_SubscriptionsLayout.setHorizontalGroup(
                jPanel_SubscriptionsLayout.createParallelGroup(Alignment.LEADING)
                        .addGap(0, 653, Short.MAX_VALUE)
                );
        jPanel_SubscriptionsLayout.setVerticalGroup(
                jPanel_SubscriptionsLayout.createParallelGroup(Alignment.LEADING)
                        .addGap(0, 513, Short.MAX_VALUE)
                );
        
        jScrollPane_Subscriptions.setViewportView(jPanel_Subscriptions);
        
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Unsubscribe sits at the left of the top row and Refresh at the right, with a stretching
        // gap between them. The scroll pane fills the space below.
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(Alignment.LEADING)
                                        .addComponent(jScrollPane_Subscriptions)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(btnUnsubscribe)
                                                .addPreferredGap(ComponentPlacement.RELATED,
                                                        493, Short.MAX_VALUE)
                                                .addComponent(btnRefresh)))
                                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING).addGroup(
                        layout.createSequentialGroup().addContainerGap().addGroup(
                                layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(btnUnsubscribe).addComponent(btnRefresh))
                                .addGap(18, 18, 18)
                                .addComponent(jScrollPane_Subscriptions, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        515, Short.MAX_VALUE)
                                .addContainerGap()));
    }
    
    /**
     * Reloading builds new rows with default backgrounds, so the selection is cleared to match. If
     * the reload throws, the trace is printed and the selection is kept.
     */
    private void btnRefreshActionPerformed(ActionEvent evt) {
        try {
            getSubscriptionsList();
            selectedSubscriptions.clear();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes the selected subscriptions in the order they were selected and reloads the whole
     * list after each successful delete. A failed delete or reload is printed, and the loop goes
     * on to the next entry. The selection is cleared at the end in every case.
     */
    private void btnUnsubscribeActionPerformed(ActionEvent evt) {                                                 
        if (selectedSubscriptions==null) { return; }
        for (int i = 0; i < selectedSubscriptions.size(); i++) {
            try {
                YouTube.Subscriptions.Delete subscriptionDelete =
                        youtube.subscriptions().delete(selectedSubscriptions.get(i).getId());
                subscriptionDelete.execute();
                
                getSubscriptionsList();

            }
            catch(IOException ex) {
                ex.printStackTrace();
            }
        }
        selectedSubscriptions.clear();

    }                                                
    
    /**
     * Requests the signed-in user's own subscriptions and rebuilds the panel with one grid row per
     * returned item. For example, 7 items give a grid of 7 rows and 1 column. Thumbnails load on
     * the calling thread, one per row.
     */
    private void getSubscriptionsList() throws IOException {
        
        // Import contents of subscriptions into list
        YouTube.Subscriptions.List subscriptionRequest = youtube.subscriptions().list("id,snippet,contentDetails");
        
        // Get a list of subscriptions
        subscriptionRequest.setMine(true);
        subscriptionRequest.setMaxResults(NUMBER_OF_SUBSCRIPTIONS_RETURNED);
        SubscriptionListResponse subscriptionResult = subscriptionRequest.execute();
        List<Subscription> subscriptionList = subscriptionResult.getItems();
        
        jPanel_Subscriptions.setLayout(new GridLayout(subscriptionList.size(),1));
        jPanel_Subscriptions.removeAll();
        // Repainted here too, so the old rows go even when no subscription comes back.
        jPanel_Subscriptions.revalidate();
        jPanel_Subscriptions.repaint();

        for(int i = 0; i < subscriptionList.size(); i++) {
            final Subscription subscription = subscriptionList.get(i);
            final JPanel panel = new JPanel();
            panel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
            panel.setCursor(new Cursor(Cursor.HAND_CURSOR));
            // A left press toggles the selection by background colour. A row not showing
            // selectedBG is marked and its subscription added. A marked row goes back to the hover
            // colour, since the pointer is still over it, and its subscription is removed. The
            // test compares colour references, so it depends on the row holding the very
            // Variables.selectedBG object that was set.
            panel.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    try {
                        if (SwingUtilities.isLeftMouseButton(e)) {
                            if (panel.getBackground() != Variables.selectedBG) {
                                panel.setBackground(Variables.selectedBG);
                                selectedSubscriptions.add(subscription);
                            }
                            else {
                                panel.setBackground(Variables.hoverBG);
                                selectedSubscriptions.remove(subscription);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                @Override
                public void mouseEntered(MouseEvent e) {
                    // Hover and exit leave a selected row's colour alone, so the selection stays
                    // visible.
                    if (panel.getBackground() != Variables.selectedBG) {
                        panel.setBackground(Variables.hoverBG);
                    }
                }
                @Override
                public void mouseExited(MouseEvent e) {
                    if (panel.getBackground() != Variables.selectedBG) {
                        panel.setBackground(Variables.defaultBG);
                    }
                }
                @Override
                public void mouseReleased(MouseEvent ep) {
                }
            });
            
            
            BufferedImage image;
            try {
                // Unlike search rows, subscription thumbnails are shown at the size they load.
                // Only the fallback after an IOException has the fixed size of 120 by 90.
                Thumbnail thumbnail = subscriptionList.get(i).getSnippet().getThumbnails().getDefault();
                URL url = new URL(thumbnail.getUrl());
                image = ImageIO.read(url);
            }
            catch(IOException e){
                image = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
            }
            
            JLabel lblThumb = new JLabel(new ImageIcon(image));
            lblThumb.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
            
            JLabel lblTitle = new JLabel(subscriptionList.get(i).getSnippet().getTitle());
            
            panel.add(lblThumb);
            panel.add(lblTitle);
            panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
            panel.setAlignmentX(LEFT_ALIGNMENT);
            
            // Rows are added directly on the calling thread. The scroll pane's view is set again,
            // and the wheel step set to 50 pixels, for every row.
            jPanel_Subscriptions.add(panel);
            jPanel_Subscriptions.revalidate();
            jPanel_Subscriptions.repaint();
            jScrollPane_Subscriptions.getViewport().add(jPanel_Subscriptions);
            jScrollPane_Subscriptions.getVerticalScrollBar().setUnitIncrement(50);
        }
    }
    
    /**
     * Builds the credentialed client. Errors are only printed, which leaves youtube as it was,
     * null on first construction, so the constructor skips the listing.
     */
    private void authorize() {
        
        List<String> scopes = Lists.newArrayList("https://www.googleapis.com/auth/youtube");
        
        try {
            Credential credential = Auth.authorize(scopes, "heavenDrill",false);
            youtube = new YouTube.Builder(Auth.HTTP_TRANSPORT, Auth.JSON_FACTORY, credential).setApplicationName(
                    "Youtube Account Management").build();
            
            
        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            
        } catch (Throwable t) {
            // Any other failure, errors included, is only printed, and youtube keeps its earlier
            // value.
            t.printStackTrace();
        }
    }
    
}

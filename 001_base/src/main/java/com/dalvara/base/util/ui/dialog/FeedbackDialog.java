/*
 * Builds and runs a form that sends a comment, name, email and website as feedback tied to the
 * article ID given at construction. The constructor picks a window icon, then initUI creates the
 * components, lays them out and attaches listeners. The listeners depend on fields that the add
 * methods assign, so those methods must run first. A click on send disables the form and posts
 * from a daemon thread, then hands the result back to the event thread, which re-enables the form
 * and either closes the dialog or shows the error.
 */
package com.dalvara.base.util.ui.dialog;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.dialog.AbstractApplicationDialog;
import com.dalvara.base.ui.imaging.AnimatedIcon;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.net.NetworkHandler;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;

/**
 * The feedback dialog. The dialog gives the user the possibility to send feedback.
 */
public class FeedbackDialog extends AbstractApplicationDialog {

	/**
	 * Registered as the root pane's default button in initUI, so pressing Enter triggers the same
	 * send action as clicking it.
	 */
	private JButton			sendButton;
	private JButton			cancelButton;

	private JTextPane	comment;
	private JTextField	username;
	private JTextField	webpage;
	private JTextField	email;

	/**
	 * Shows the progress animation only while a post is in flight; its icon is set back to null on
	 * every completion path.
	 */
	private JLabel			sendFeedbackAnimationLabel;

	/**
	 * The target article ID this comment belongs to.
	 */
	private final int targetArticleId;

	/**
	 * Creates a new feedback dialog.
	 * 
	 * @param owner
	 *            The owning window.
	 * @param modalityType
	 *            The modality type.
	 * @param targetArticleId
	 *            The target article ID this comment belongs to.
	 */
	public FeedbackDialog(Window owner, Dialog.ModalityType modalityType, int targetArticleId) {
		super(owner, modalityType);
		setAllowEscapeToCloseDialog(true);
		this.targetArticleId = targetArticleId;

		// Set icon
		String iconFile = null;
		// OS_X gets the mac icon file, and every other platform, including unknown ones, gets the
		// win icon file.
		switch (getApplication().getPlatform()) {
			case OS_X:
				iconFile = "feedback_dialog_icon_mac.png";
				break;
			default:
				iconFile = "feedback_dialog_icon_win.png";
				break;
		}
		// Falls back to the generic icon when the platform-specific resource is absent; if neither
		// resource exists, the window keeps its default icon.
		if (getClass().getResource("/resources/" + iconFile) != null)
			setIconImage(new ImageIcon(getClass().getResource("/resources/" + iconFile)).getImage());
		else if (getClass().getResource("/resources/feedback_dialog_icon.png") != null)
			setIconImage(new ImageIcon(getClass().getResource("/resources/feedback_dialog_icon.png")).getImage());

		initUI();
	}

	private void initUI() {
		setTitle(getLabel("SendFeedback"));
		setResizable(true);
		setLayout(new BorderLayout());
		setDefaultCloseOperation(FeedbackDialog.DISPOSE_ON_CLOSE);

		// Create main panel
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		// Add UI components
		addInformationText(mainPanel);
		// addTextArea assigns comment, username, email and webpage, and addDialogButtons assigns
		// both buttons; the default-button, listener and focus steps below would fail on null
		// fields if these calls moved after them.
		addTextArea(mainPanel);
		addDialogButtons(mainPanel);

		add(mainPanel, BorderLayout.CENTER);

		getRootPane().setDefaultButton(sendButton);

		// Must follow addDialogButtons, because it attaches listeners directly to cancelButton and
		// sendButton.
		addActionListeners();

		// Set initial size

		setPreferredSize(new Dimension(430, 600));
		// With the minimum equal to the preferred size, the resizable dialog can grow but never
		// shrinks below 430 by 600.
		setMinimumSize(new Dimension(430, 600));
		pack();

		// Focus starts in the name field rather than the comment pane, which comes before it in
		// layout order.
		username.requestFocus();
	}

	/**
	 * Disables UI components while posting.
	 */
	private void disableUI() {
		cancelButton.setEnabled(false);
		sendButton.setEnabled(false);
		comment.setEnabled(false);
		webpage.setEnabled(false);
		email.setEnabled(false);
		username.setEnabled(false);
		// While a post runs, the window's close control does nothing, so the dialog stays open
		// until the background callback re-enables it; enableUI restores DISPOSE_ON_CLOSE.
		setDefaultCloseOperation(FeedbackDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Re-enables UI components after posting.
	 */
	private void enableUI() {
		cancelButton.setEnabled(true);
		sendButton.setEnabled(true);
		comment.setEnabled(true);
		webpage.setEnabled(true);
		email.setEnabled(true);
		username.setEnabled(true);
		setDefaultCloseOperation(FeedbackDialog.DISPOSE_ON_CLOSE);
	}

	private void addActionListeners() {
		// Cancel post
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		// Send feedback
		sendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A fresh animated icon is built on every click and dropped when the label's icon
				// is reset to null.
				final AnimatedIcon postCommentAnimationIcon = new AnimatedIcon(new ImageIcon(getClass().getResource("/resources/_progress.gif")));
				disableUI();
				sendFeedbackAnimationLabel.setIcon(postCommentAnimationIcon);
				Runnable sendFeedbackRunnable = new Runnable() {
					public void run() {
						try {
							// Runs off the event thread and reads the four fields' text there; the
							// last argument is the stored submitAnonymousKey preference, which
							// defaults to false when it is unset.
							final NetworkHandler.Result result = NetworkHandler.postFeedback(targetArticleId, username.getText(), email.getText(), webpage.getText(), comment.getText(),
									Starter.getApplication().getPreferences().getBoolean("submitAnonymousKey", false));
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									sendFeedbackAnimationLabel.setIcon(null);
									enableUI();
									// Code 0 counts as success; any other code shows the result's
									// description and leaves the dialog open with its inputs kept,
									// so the user can send again.
									if (result.getResultCode() == 0) {
										// Stores that feedback was sent, in the application's
										// preferences, before the thanks message.
										Starter.getApplication().getPreferences().putBoolean("feedbackSent", true);
										JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("ThanksForFeedback"));
										setVisible(false);
										dispose();
									}
									else
										JOptionPane.showMessageDialog(FeedbackDialog.this, result.getResultDescription());
								}
							});
						}
						catch (MalformedURLException e) {
							// A malformed URL and any other I/O failure get identical handling:
							// stop the animation, re-enable the form and show the generic
							// FeedbackError message.
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									sendFeedbackAnimationLabel.setIcon(null);
									enableUI();
									JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("FeedbackError"));
								}
							});
						}
						catch (IOException e) {
							EventQueue.invokeLater(new Runnable() {
								public void run() {
									sendFeedbackAnimationLabel.setIcon(null);
									enableUI();
									JOptionPane.showMessageDialog(FeedbackDialog.this, getMessage("FeedbackError"));
								}
							});
						}
					}
				};
				Thread sendFeedbackThread = new Thread(sendFeedbackRunnable);
				// As a daemon, this thread does not keep the JVM alive if the application exits
				// mid-post.
				sendFeedbackThread.setDaemon(true);
				sendFeedbackThread.setName("SubmitCommentThread");
				sendFeedbackThread.start();
			}
		});
	}

	private void addInformationText(JPanel mainPanel) {
		JTextPane message = new JTextPane();
		message.setEditable(false);
		message.setText(getMessage("SendFeedbackMessage", getApplication().getApplicationName()));
		message.setOpaque(false);
		// The 10-pixel bottom inset separates the intro text from the form below it.
		message.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		mainPanel.add(message, BorderLayout.NORTH);
	}

	private void addTextArea(JPanel mainPanel) {
		comment = new JTextPane();
		comment.setEditable(true);
		// Only OS_X gets a titled border with the starred comment label; other platforms show the
		// comment pane with no caption of its own.
		if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X)
			comment.setBorder(BorderFactory.createTitledBorder(Starter.getApplication().getLabel("YourComment") + "*"));

		JScrollPane textAreaScrollPanel = new JScrollPane();
		textAreaScrollPanel.getViewport().add(comment);
		JPanel postCommentTextAreaPanel = new JPanel(new BorderLayout());
		// The titled border has an empty caption, which draws a plain frame around the form and
		// the comment pane.
		postCommentTextAreaPanel.setBorder(BorderFactory.createTitledBorder(""));
		postCommentTextAreaPanel.add(textAreaScrollPanel, BorderLayout.CENTER);
		// Vertical form for name, email and website
		JPanel verticalFormPanel = new JPanel(new VerticalFlowLayout());
		// Name (required)
		JPanel row1Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel nameLabel;
		row1Panel.add(nameLabel = new JLabel(Starter.getApplication().getLabel("YourName") + "*"));
		row1Panel.add(username = new JTextField());
		// Each label is fixed at 100 pixels wide with its natural height, so the three fields line
		// up in one column at 250 pixels wide.
		nameLabel.setPreferredSize(new Dimension(100, nameLabel.getPreferredSize().height));
		username.setPreferredSize(new Dimension(250, (int) username.getPreferredSize().getHeight()));
		verticalFormPanel.add(row1Panel);
		// Email
		JPanel row2Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel emailLabel;
		row2Panel.add(emailLabel = new JLabel(Starter.getApplication().getLabel("YourEMail")));
		row2Panel.add(email = new JTextField());
		emailLabel.setPreferredSize(new Dimension(100, emailLabel.getPreferredSize().height));
		email.setPreferredSize(new Dimension(250, (int) email.getPreferredSize().getHeight()));
		verticalFormPanel.add(row2Panel);
		// Website
		JPanel row3Panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JLabel webpageLabel;
		row3Panel.add(webpageLabel = new JLabel(Starter.getApplication().getLabel("YourWebsite")));
		row3Panel.add(webpage = new JTextField());
		webpageLabel.setPreferredSize(new Dimension(100, webpageLabel.getPreferredSize().height));
		webpage.setPreferredSize(new Dimension(250, (int) webpage.getPreferredSize().getHeight()));
		verticalFormPanel.add(row3Panel);
		// Add panels to container
		postCommentTextAreaPanel.add(verticalFormPanel, BorderLayout.NORTH);
		JPanel textAreaContainerPanel = new JPanel(new BorderLayout());
		// Add notice
		addPrivacyInformationPanel(textAreaContainerPanel);
		textAreaContainerPanel.add(postCommentTextAreaPanel, BorderLayout.CENTER);
		mainPanel.add(textAreaContainerPanel, BorderLayout.CENTER);
	}

	/**
	 * Adds the privacy information text to the given panel.
	 */
	private void addPrivacyInformationPanel(JPanel mainPanel) {
		JTextPane message = new JTextPane();
		message.setEditable(false);
		message.setText(Starter.getApplication().getMessage("FeedbackPrivacyProtection"));
		message.setOpaque(false);
		// Keeps the pane's current font family but renders the notice in 9-point plain type.
		message.setFont(new Font(message.getFont().getName(), Font.PLAIN, 9));
		message.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(message, BorderLayout.SOUTH);
	}

	/**
	 * The panel that holds the cancel and submit button and the animated icon which gives feedback to the user that the
	 * sending is in progress.
	 */
	private void addDialogButtons(JPanel mainPanel) {
		JPanel feedbackDialogButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cancelButton = new JButton(Starter.getApplication().getLabel("Cancel"));
		sendButton = new JButton(Starter.getApplication().getLabel("Send"));
		feedbackDialogButtonPanel.add(cancelButton);
		feedbackDialogButtonPanel.add(sendButton);
		sendFeedbackAnimationLabel = new JLabel();
		// Reserves a 20 by 20 slot, because FlowLayout uses the preferred size, so the buttons
		// keep the same position whether or not the progress icon is showing.
		sendFeedbackAnimationLabel.setSize(20, 20);
		sendFeedbackAnimationLabel.setPreferredSize(new Dimension(20, 20));
		feedbackDialogButtonPanel.add(sendFeedbackAnimationLabel);
		mainPanel.add(feedbackDialogButtonPanel, BorderLayout.SOUTH);
	}
}

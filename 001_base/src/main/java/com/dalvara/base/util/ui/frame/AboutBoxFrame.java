/*
 * Builds a fixed-size about window: a padded vertical column holding a logo, the application name,
 * the version, a scrollable license notice and two buttons. The notice is loaded from a bundled
 * resource, and its year placeholder is filled with the current year, never earlier than 2014.
 * fillTextPane then renders it into a styled document, where lines starting with a dash become
 * centered headings and all other lines are grouped into left-aligned paragraphs. Button listeners
 * are attached once the buttons exist. The feedback button forwards the article ID given at
 * construction, and the website button opens a URL looked up as a label, logging any failure.
 */
package com.dalvara.base.util.ui.frame;

import com.dalvara.base.Starter;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.layout.VerticalFlowLayout;
import com.dalvara.base.util.ApplicationUtilities;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * An about box for an application, showing license, version and website.
 * 
 */
public class AboutBoxFrame extends AbstractApplicationWindow {

	private JButton visitWebpageButton;
	private JButton sendFeedbackButton;
	/**
	 * Fixed at construction and passed unchanged to ApplicationUtilities.sendFeedback on each
	 * click of the feedback button.
	 */
	private final int feedbackArticleID;

	public AboutBoxFrame(int feedbackArticleID) {
		this.feedbackArticleID = feedbackArticleID;

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setAllowEscapeToCloseWindow(true);

		initUI();
	}

	private void initUI() {
		setResizable(false);

		setLayout(new BorderLayout());

		setTitle(Starter.getApplication().getLabel("About"));

		JPanel rootPanel = new JPanel();
		rootPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		rootPanel.setLayout(new VerticalFlowLayout());

		// Logo
		JLabel logo = new JLabel();
		logo.setIcon(new ImageIcon(Starter.getApplication().getClass().getResource("/resources/aboutbox_icon.png")));
		logo.setHorizontalAlignment(SwingConstants.CENTER);
		logo.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		// Application name
		JLabel name = new JLabel(Starter.getApplication().getApplicationName());
		name.setHorizontalAlignment(SwingConstants.CENTER);
		// Same font family as the label's default, but bold and two points larger.
		name.setFont(new Font(name.getFont().getName(), Font.BOLD, name.getFont().getSize() + 2));
		name.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		// Version info.
		JLabel version = new JLabel(Starter.getApplication().getLabel("Version") + " "
				+ Starter.getApplication().getApplicationVersion());
		version.setHorizontalAlignment(SwingConstants.CENTER);
		version.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));

		rootPanel.add(logo);
		rootPanel.add(name);

		rootPanel.add(version);

		// License TextPane.
		JTextPane licenseTextPane = new JTextPane();
		licenseTextPane.setEditable(false);

		// The year is parsed from a four-digit format of today's date and clamped upward, so a
		// clock reading 2012 still prints 2014, while 2020 is kept as is.
		int currentYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(new Date()));
		if (currentYear < 2014) {
			currentYear = 2014;
		}
		// Every occurrence of the ${YEAR} placeholder in the notice is replaced before rendering.
		fillTextPane(licenseTextPane, ApplicationUtilities.getResourceAsString("/resources/NOTICE").replace(
				"${YEAR}", String.valueOf(currentYear)));

		JScrollPane licenseScrollPane = new JScrollPane();
		licenseScrollPane.getViewport().add(licenseTextPane);
		licenseScrollPane.setPreferredSize(new Dimension(300, 300));
		rootPanel.add(licenseScrollPane);

		add(rootPanel, BorderLayout.CENTER);

		visitWebpageButton = new JButton(Starter.getApplication().getLabel("VisitWebsite"));
		visitWebpageButton.putClientProperty("JButton.buttonType", "gradient");
		rootPanel.add(visitWebpageButton);

		sendFeedbackButton = new JButton(Starter.getApplication().getLabel("SendFeedback"));
		sendFeedbackButton.putClientProperty("JButton.buttonType", "gradient");
		rootPanel.add(sendFeedbackButton);

		// Inserting text moves the caret along with it; putting it back at 0 makes the scroll pane
		// open at the top of the notice.
		licenseTextPane.setCaretPosition(0);

		addActionListeners();

		// Sizes the window from preferred sizes; the license pane asks for 300x300 and the window
		// cannot be resized afterwards.
		pack();
	}

	private void addActionListeners() {
		sendFeedbackButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ApplicationUtilities.sendFeedback(AboutBoxFrame.this, feedbackArticleID);
			}
		});
		visitWebpageButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The URL comes from the frame's own label lookup. An IOException is only
					// logged as a warning and the window stays open.
					Starter.getApplication().openURL(getLabel("HomepageURL"));
				} catch (IOException e1) {
					Logger.getLogger(AboutBoxFrame.class.getName()).log(Level.WARNING, "Unable to open the homepage!", e1);
				}
			}
		});
	}

	/**
	 * Renders the text with a font two points smaller than the pane's default. Lines are handled
	 * in order: consecutive non-heading lines are buffered into one paragraph, and each heading
	 * line first flushes that buffer so output order matches input order.
	 */
	private void fillTextPane(JTextPane textPane, String text) {
		textPane.setFont(new Font(textPane.getFont().getName(), Font.PLAIN, textPane.getFont().getSize() - 2));
		StyledDocument doc = (StyledDocument) textPane.getDocument();

		SimpleAttributeSet defaultStyle = new SimpleAttributeSet();
		SimpleAttributeSet headingStyle = new SimpleAttributeSet();
		StyleConstants.setAlignment(headingStyle, StyleConstants.ALIGN_CENTER);
		StyleConstants.setSpaceBelow(headingStyle, 7);
		SimpleAttributeSet paragraphStyle = new SimpleAttributeSet();
		StyleConstants.setAlignment(paragraphStyle, StyleConstants.ALIGN_LEFT);
		StyleConstants.setSpaceAbove(paragraphStyle, 0);
		StyleConstants.setSpaceBelow(paragraphStyle, 0);

		// Carriage returns are removed so that CRLF input splits on \n alone, without stray
		// characters.
		String fileContent = text.replace("\r", "");
		String[] lines = fileContent.split("\n");

		try {
			StringBuilder paragraph = new StringBuilder();
			for (String line : lines) {
				if (line.startsWith("-")) { // Heading
					if (paragraph.length() != 0) {
						// Print paragraph
						doc.setParagraphAttributes(doc.getLength(), paragraph.length(), paragraphStyle, false);
						doc.insertString(doc.getLength(), paragraph.toString(), defaultStyle);

						// reset paragraph and start new one.
						paragraph = new StringBuilder();
					}
					// Strips two characters from each end of the line, so "- NOTICE -" (length 10)
					// becomes substring(2, 8), that is "NOTICE".
					String headingText = line.substring(2, line.length() - 2);
					doc.setParagraphAttributes(doc.getLength(), headingText.length() + 1, headingStyle, false);

					// The heading characters carry a component attribute, so they are displayed by
					// this panel holding a label rather than drawn as plain text.
					JPanel headingPanel = new JPanel();
					headingPanel.add(new JLabel(headingText));
					headingPanel.setOpaque(true);
					SimpleAttributeSet headingAttributeSet = new SimpleAttributeSet();
					StyleConstants.setComponent(headingAttributeSet, headingPanel);
					doc.insertString(doc.getLength(), headingText + "\n", headingAttributeSet);
				} else {
					// The newline removed by split is added back so the paragraph keeps its line
					// breaks.
					paragraph.append(line + "\n");
				}
			}
			// Flushes any lines after the last heading, or the whole text if it has no headings.
			if (paragraph.length() != 0) {
				// Print last paragraph
				doc.setParagraphAttributes(doc.getLength(), paragraph.length(), paragraphStyle, false);
				doc.insertString(doc.getLength(), paragraph.toString(), defaultStyle);
				paragraph = new StringBuilder();
			}
		} catch (BadLocationException e) {
			// This should never happen.
			e.printStackTrace();
		}
	}
}

/*
 * Builds a text field that paints a fixed image behind itself, shows a prompt text and carries a
 * clear button at its right edge. The button clears nothing by itself; callers attach its
 * behaviour through addClearButtonActionListener. When focus leaves, text made only of whitespace
 * is emptied.
 */
package com.dalvara.lum.ui.text;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTextField;

import org.jdesktop.xswingx.BuddySupport;
import org.jdesktop.xswingx.PromptSupport;

/**
 * Search field with a background image, a prompt and a "clear" button.
 */
public class JSearchField extends JTextField {

  private Image    backgroundImage = null;

  private JButton  clearButton;

  public JSearchField(final String prompt) {

    backgroundImage = new ImageIcon(getClass().getResource("/resources/searchfield.png")).getImage();

    // Non-opaque, so the field's own background does not cover the image that paint draws first.
    setOpaque(false);

    setBorder(BorderFactory.createEmptyBorder(0, 25, 11, 12));

    setPreferredSize(new Dimension(260, 25));

    clearButton = new JButton();
    clearButton.setIcon(new ImageIcon(getClass().getResource("/resources/clear.png")));
    clearButton.setPressedIcon(new ImageIcon(getClass().getResource("/resources/clear_pressed.png")));
    clearButton.setRolloverIcon(new ImageIcon(getClass().getResource("/resources/clear_rollover.png")));
    clearButton.setBorderPainted(false);
    clearButton.setPreferredSize(new Dimension(14, 14));
    // Only listeners added through addClearButtonActionListener react to this button.
    BuddySupport.addRight(clearButton, this);

    PromptSupport.setPrompt(prompt, this);

    /* Remove space patterns */
    addFocusListener(new FocusListener() {

      @Override
      public void focusGained(final FocusEvent e) {
      }

      @Override
      public void focusLost(final FocusEvent e) {
        // For example, "   " has length 3 and trims to 0, so it is emptied; " a " is kept, and ""
        // is skipped.
        if (getText().length() > 0 && getText().trim().length() == 0) {
          setText("");
        }
      }

    });

  }

  /**
   * Overrides paint method to draw custom background image.
   */
  @Override
  public void paint(final Graphics g) {
    // The image is drawn first, at its natural size and not scaled, so the text and the button
    // paint over it.
    g.drawImage(backgroundImage, 0, 0, this);
    super.paint(g);
  }

  /**
   * Add action listener for "clear" button.
   * 
   * @param listener listener notified when the "clear" button is pressed
   */
  public void addClearButtonActionListener(final ActionListener listener) {
    clearButton.addActionListener(listener);
  }

}

package com.dalvara.base.ui;

import com.dalvara.base.Starter;
import com.dalvara.base.configuration.menuConfig.MenuConfiguration;
import com.dalvara.base.configuration.menuConfig.jaxb.Entry;
import com.dalvara.base.configuration.menuConfig.jaxb.EntryType;
import com.dalvara.base.configuration.menuConfig.jaxb.Menu;
import com.dalvara.base.configuration.menuConfig.jaxb.MenuType;
import com.dalvara.base.constants.AppConstants;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.event.DefaultMenuItemActionListener;
import com.dalvara.base.ui.event.DefaultWindowListener;
import com.dalvara.base.ui.event.DefaultWindowStateListener;
import com.dalvara.base.ui.event.OSXAdapter;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.menu.JExtendedMenu;
import com.dalvara.base.ui.menu.JWindowMenuCheckBoxMenuItem;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.event.WindowStateListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * This class provides mapping information for menu items, windows and custom UI components
 * such as dialogs or frames and more.
 */
public class UIManager {

  private final Logger logger = Logger.getLogger(UIManager.class.getName());
  private boolean specialMenuBarHandlersRegistered = false;

  // when this flag is set, UI elements should not handle events
  private boolean uiBlocked = false;

  // list of registered application windows and dialogs
  private List<AbstractApplicationWindow> applicationWindows = new ArrayList<AbstractApplicationWindow>();

  // map to store JMenuBar instances and their relation to windows or frames
  private Map<Object, JMenuBar> applicationMenus = new HashMap<Object, JMenuBar>();

  // mappings for menu items to be either enabled or disabled
  private Map<String, Boolean> menuItemStates = new HashMap<String, Boolean>();
  
  // mappings for check box menu items to be either checked or unchecked
  private Map<String, Boolean> checkBoxMenuItemStates = new HashMap<String, Boolean>();

  // some global used menu items for event handling
  public static final String ABOUT_MENUITEM_ID = "menu.application.about";
  public static final String PREFERENCES_MENUITEM_ID = "menu.application.preferences";
  public static final String QUIT_MENUITEM_ID = "menu.application.quit";

  // common used listener
  private ActionListener menuItemActionListener = new DefaultMenuItemActionListener();
  private WindowListener defaultWindowListener = new DefaultWindowListener();
  private WindowStateListener defaultWindowStateListener = new DefaultWindowStateListener();

  // menu configuration
  private MenuConfiguration menuConfiguration = null;

  /**
   * Constructor of new UIManager class.
   * 
   * @param menuConfiguration
   *          configuration containing the menus, their entries and assigned actions
   */
  public UIManager(MenuConfiguration menuConfiguration) {
    // Stored before the platform switch because initDefaultMenuBar reads the configuration through
    // getMenuConfiguration().
    this.menuConfiguration = menuConfiguration;

    // set default look and feel
    switch (Starter.getApplication().getPlatform()) {
      case OS_X:
        if (!Starter.getApplication().isAgent()) {
          // Agent applications get no screen menu bar and no About name; both properties are set
          // before any JMenuBar is created in this constructor.
          System.setProperty("apple.laf.useScreenMenuBar", "true");
          System.setProperty("com.apple.mrj.application.apple.menu.about.name",
              Starter.getApplication().getApplicationName());
        }
        try {
          javax.swing.UIManager
              .setLookAndFeel("ch.randelshofer.quaqua.QuaquaLookAndFeel");
        } catch (Exception e) {
          // A failed look and feel is only logged; startup continues with the current look and
          // feel.
          logger.log(Level.WARNING, "Unable to set look and feel!", e);
        }

        // create default JMenuBar and register as default mac flavoured global menu
        if (!Starter.getApplication().isAgent()) {
          // Agents never get a default menu bar, so applicationMenus then holds no entry keyed by
          // this UIManager.
          initDefaultMenuBar();
        }
        break;
      default:
        try {
          javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager
              .getSystemLookAndFeelClassName());
        } catch (Exception e) {
          logger.log(Level.SEVERE,
              "Unable to set native look and feel!", e);
        }
        break;
    }
  }

  /**
   * Initialize the default menu bar.
   */
  private void initDefaultMenuBar() {

    JMenuBar defaultJMenuBar = createJMenuBar();
    OSXAdapter.setDefaultMenuBar(defaultJMenuBar);
    // The default bar is keyed by this UIManager rather than by a window; refreshDefaultMenuBar
    // uses that key to tell whether a default bar exists.
    applicationMenus.put(this, defaultJMenuBar);
    // The new bar's Window menu must list the windows registered so far.
    updateWindowMenus();
  }

  /**
   * Refresh the default menu bar.
   */
  public void refreshDefaultMenuBar() {
    // Only a default bar created on OS X for a non-agent is replaced; otherwise the call does
    // nothing.
    if (applicationMenus.get(this) != null) {
      applicationMenus.remove(this);

      JMenuBar defaultJMenuBar = createJMenuBar();
      OSXAdapter.setDefaultMenuBar(defaultJMenuBar);
      applicationMenus.put(this, defaultJMenuBar);
      updateWindowMenus();
    }
  }

  /**
   * Registers an application window or frame.
   * 
   * @param window
   *          the application window
   */
  public void registerApplicationWindow(AbstractApplicationWindow window) {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER,
          "Registered application window: " + window.getTitle());
    }
    // Registration order matters: getLastRegisteredApplicationWindow, getFrontmostWindow and
    // showNextWindow all walk this list in insertion order.
    applicationWindows.add(window);
    switch (Starter.getApplication().getPlatform()) {
      case OS_X:
        if (!Starter.getApplication().isAgent()) {
          JMenuBar jMenuBar = createJMenuBar();
          window.setJMenuBar(jMenuBar);
          applicationMenus.put(window, jMenuBar);
        }
        break;
      default:
        // Off OS X only a window whose class name equals the configured main class gets a menu
        // bar; other windows have none, so no menu items are found for them.
        if ((getMenuConfiguration().getMenuBarConfiguration().getMainClass() != null && window
            .getClass().getName()
            .equals(getMenuConfiguration().getMenuBarConfiguration().getMainClass()))) {
          JMenuBar jMenuBar = createJMenuBar();
          window.setJMenuBar(jMenuBar);
          applicationMenus.put(window, jMenuBar);
        }
        break;
    }
    // Listeners are added on every call, so registering the same window twice adds it twice to the
    // list and attaches the listeners again.
    addDefaultWindowListener(window);
    updateMenuItemStates();
  }

  /**
   * Test if a window is already registered within the UIManager.
   * 
   * @param window
   *          the application window
   * @return true, if the window is registered
   */
  public boolean isRegisteredApplicationWindow(AbstractApplicationWindow window) {
    return applicationWindows.contains(window);
  }

  /**
   * Returns the very last registered application window.
   * 
   * @return the last registered instance
   */
  @SuppressWarnings("unchecked")
  public <T extends AbstractApplicationWindow> T getLastRegisteredApplicationWindow(
      Class<T> windowClass) {
    List<T> registeredWindows = getRegisteredApplicationWindows(windowClass);

    if (registeredWindows.size() > 0) {
      // The last match in registration order; null when no window of exactly this class is
      // registered.
      return registeredWindows.get(registeredWindows.size() - 1);
    }
    return null;
  }

  /**
   * Returns a list of all application windows of a given class.
   * 
   * @param windowClass
   *          Type of requested instances.
   * @return List with requested instances.
   */
  @SuppressWarnings("unchecked")
  public <T extends AbstractApplicationWindow> List<T> getRegisteredApplicationWindows(
      Class<T> windowClass) {

    List<T> registeredWindowClassInstances = new ArrayList<T>();
    for (AbstractApplicationWindow window : applicationWindows) {
      // Exact class match: instances of subclasses of windowClass are not returned.
      if (window.getClass() == windowClass) {
        registeredWindowClassInstances.add(windowClass.cast(window));
      }
    }
    return registeredWindowClassInstances;
  }

  /**
   * Check if there is a registered application window of a given class.
   * 
   * @param windowClass
   * @return true, if there is a registered class
   */
  public boolean hasRegisteredApplicationWindow(
      Class<? extends AbstractApplicationWindow> windowClass) {
    return getLastRegisteredApplicationWindow(windowClass) != null;
  }

  /**
   * Updates the menu bar entries for "Window" menus.
   */
  public void updateWindowMenus() {
    logger.log(Level.FINEST, "Updating window menus...");
    List<JExtendedMenu> menus = getWindowMenus();
    List<Entry> windowMenuItems = getMenuConfiguration().getEntriesForMenuType(
        MenuType.WINDOW);
    for (JExtendedMenu menu : menus) {
      menu.removeAll();
      populateMenu(menu, windowMenuItems);
    }
    updateMenuItemStates();
  }

  /**
   * Convenience function to update all menu items.
   */
  public void updateAllMenus() {
    logger.log(Level.FINEST, "Updating all menus...");
    for (JMenuBar menuBar : applicationMenus.values()) {
      updateJMenuBar(menuBar);
    }
    updateMenuItemStates();
    logger.log(Level.FINEST, "Done updating all menus.");
  }

  /**
   * Update all menu items by verifying if associated actions are enable or not and
   * enable/disable the menu item.
   */
  public void updateMenuItemStates() {

    // update standard (hard coded) menu items
    updateStandardMenuItemStates();

    // walk through configured menu items
    for (Menu menu : getMenuConfiguration().getMenuBarConfiguration().getMenu()) {

      // don't do anything if found menu item is of APPLICATION type and if the current OS
      // is OS X
      if (menu.getType() == MenuType.APPLICATION
          && Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
        // On OS X the APPLICATION menu is not placed in any menu bar, so its entries have no
        // JMenuItems; About and Preferences are toggled through OSXAdapter below.
        continue;
      }
      updateMenuItemStatesForEntries(menu.getEntry());
    }
    if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
      // On OS X, About and Preferences follow only the UI block state.
      OSXAdapter.setEnabledAboutMenu(!isUIBlocked());
      OSXAdapter.setEnabledPreferencesMenu(!isUIBlocked());
    }
  }

  /**
   * Walk through menu entries and updates their enabled/disabled state.
   * 
   * @param entries
   *          the menu item entries
   */
  private void updateMenuItemStatesForEntries(List<Entry> entries) {
    for (Entry entry : entries) {

      // handle sub-menu states (enabled/disabled)
      if (EntryType.SUBMENU.equals(entry.getType())) {
        // Children are updated before the ID check, so a submenu without an ID still has its
        // entries updated.
        updateMenuItemStatesForEntries(entry.getEntry());
      }

      // skip entries without an ID
      if (entry.getId() == null) {
        continue;
      }

      // update menu item state based on ID and configuration details
      if (isUIBlocked()) {
        // store=false keeps user states in menuItemStates untouched, so unblocking brings them
        // back.
        setMenuItemEnabled(entry.getId(), false, false);
      } else if (!EntryType.WINDOW.equals(entry.getType())) {

        // Precedence: a state stored by setMenuItemEnabled wins over the configured default, which
        // counts as enabled when unset.
        if (entry.isEnabled() == null) {
            if (entry.getHandlerClass() != null) {
              // "enable" only if a class handler is set and front window class name equals
              // handler
              if (getFrontmostWindow() != null && entry.getHandlerClass().equals(getFrontmostWindow().getClass().getName())) {
                 setMenuItemEnabled(entry.getId(), getCustomMenuItemState(entry.getId(), true), false);
             } else {
                setMenuItemEnabled(entry.getId(), false, false);
               }
            } else {
                setMenuItemEnabled(entry.getId(), getCustomMenuItemState(entry.getId(), true), false);
              }
          } else {
            setMenuItemEnabled(entry.getId(), getCustomMenuItemState(entry.getId(), entry.isEnabled()), false); 
        }

        if (EntryType.CHECKBOX.equals(entry.getType())) {
          // Checked states are reapplied from checkBoxMenuItemStates because rebuilt items start
          // unchecked.
          if (checkBoxMenuItemStates.containsKey(entry.getId())) {
            setMenuItemChecked(entry.getId(), checkBoxMenuItemStates.get(entry.getId()));
          }
        }
      } else {
        // This branch runs only while the UI is not blocked, so WINDOW entries always end up
        // enabled here.
        setMenuItemEnabled(entry.getId(), !isUIBlocked(), false);
      }
    }
  }
 
  /**
   * <p>
   * <b>Internal function.</b>
   * </p>
   * Return the enabled state of a menu item.
   * 
   * @param menuItemId
   *          ID of menu item
   * @param defaultState
   *          default state if there are no user defined settings
   * @return stored state or default state
   */
  private boolean getCustomMenuItemState(String menuItemId, boolean defaultState) {
    // Holds only values set through the storing overload of setMenuItemEnabled.
    if (menuItemStates.containsKey(menuItemId)) {
      return menuItemStates.get(menuItemId);
    }
    return defaultState;
  }

  /**
   * Updates the states of standard (hard coded) menu items.
   */
  private void updateStandardMenuItemStates() {
    // These calls use the storing overload, so the results also land in menuItemStates and later
    // override the configured defaults for these IDs.
    AbstractApplicationWindow frontWindow = getFrontmostWindow();

    // File
    setMenuItemEnabled("menu.file.closeWindow", frontWindow != null);

    // Window
    setMenuItemEnabled("menu.window.minimizeWindow", frontWindow != null);
    // Zoom additionally requires a resizable front window.
    setMenuItemEnabled(
        "menu.window.zoomWindow",
        frontWindow != null ? frontWindow.isResizable() : false);
    setMenuItemEnabled("menu.window.nextWindow", frontWindow != null);
  }

  /**
   * All menu actions checks for this flag. If set to true, menu entries are disabled and
   * cannot be selected.
   * 
   * @param uiBlocked
   *          if set to true, UI is blocked
   */
  public void setUIBlocked(boolean uiBlocked) {
    this.uiBlocked = uiBlocked;
    // Rebuilding the Window menus also runs updateMenuItemStates, which applies the new block
    // state to every configured entry.
    this.updateWindowMenus();
  }

  /**
   * Returns the UI blocked state.
   * 
   * @return true, if the UI is currently blocked
   */
  public boolean isUIBlocked() {
    return uiBlocked;
  }

  /**
   * Find and return the front most window.
   * 
   * @return front most window or null
   */
  public AbstractApplicationWindow getFrontmostWindow() {
    // The first visible and active window in registration order; null when the application has no
    // focused window.
    for (AbstractApplicationWindow window : applicationWindows) {
      if (window.isVisible() && window.isActive()) {
        return window;
      }
    }
    return null;
  }

  /**
   * Returns all Window menus found within all application menu bars.
   * 
   * @return list with menus of type "window"
   */
  private List<JExtendedMenu> getWindowMenus() {
    List<JExtendedMenu> menus = new ArrayList<JExtendedMenu>();
    for (JMenuBar jMenuBar : applicationMenus.values()) {
      int menuCount = jMenuBar.getMenuCount();
      for (int index = 0; index < menuCount; index++) {
        JMenu currentMenu = jMenuBar.getMenu(index);

        if (currentMenu instanceof JExtendedMenu) {
          JExtendedMenu currentExtendedMenu = (JExtendedMenu) currentMenu;
          // Menu types are compared by their string names.
          if ((currentExtendedMenu.getMenuType() != null)
              && (currentExtendedMenu.getMenuType().toString()
                  .equals(JExtendedMenu.MenuType.WINDOW.toString()))) {
            menus.add(currentExtendedMenu);
          }
        }
      }
    }
    return menus;
  }

  /**
   * Unregisters an application window and clean up its registered listeners and menu bar
   * elements.
   * 
   * @param window
   *          to unregister
   */
  public void unregisterApplicationWindow(AbstractApplicationWindow window) {
    if (logger.isLoggable(Level.FINER)) {
      logger.log(Level.FINER,
          "Unregistered application window: " + window.getTitle());
    }

    // The bar is detached from the window before its mapping is dropped, so later menu updates no
    // longer reach it.
    window.setJMenuBar(null);

    applicationMenus.remove(window);
    applicationWindows.remove(window);
    window.removeWindowListener(defaultWindowListener);
    window.removeWindowStateListener(defaultWindowStateListener);
    // Rebuilds the Window menus so the removed window no longer appears in them.
    updateWindowMenus();
  }

  /**
   * Adds default window listeners to a specific class.
   * 
   * @param window
   *          the instance of a JFrame or JDialog
   */
  private void addDefaultWindowListener(AbstractApplicationWindow window) {
    // Only a warning; the listeners are attached regardless of the calling thread.
    if (this.logger.isLoggable(Level.WARNING) && !EventQueue.isDispatchThread()) {
      this.logger.log(Level.WARNING, "addDefaultWindowListener called outside of the EDT!");
    }
    window.addWindowListener(defaultWindowListener);
    window.addWindowStateListener(defaultWindowStateListener);
  }

  /**
   * <p>
   * <b>Internal function.</b>
   * </p>
   * 
   * Save current position and extended state of all known application windows to the
   * {@link Preferences}. Can be restored per window by
   * {@link #restoreSavedWindowState(AbstractApplicationWindow)} method.
   * 
   */
  public void saveWindowPositions() {
    if (this.logger.isLoggable(Level.WARNING) && !EventQueue.isDispatchThread())
      this.logger.log(Level.WARNING, "saveWindowPositions called outside of the EDT!");
    for (AbstractApplicationWindow window : applicationWindows) {
      saveWindowState(window);
    }
  }

  /**
   * <p>
   * <b>Public function.</b>
   * </p>
   * Save current position and extended state of individual windows to the {@link Preferences}.
   * Can be restored by {@link #restoreSavedWindowState(AbstractApplicationWindow)} method.
   * 
   * @param window
   */
  public void saveWindowState (AbstractApplicationWindow window) {
    if (this.logger.isLoggable(Level.WARNING) && !EventQueue.isDispatchThread())
      this.logger.log(Level.WARNING, "saveWindowPositions(window) called outside of the EDT!");
    Preferences prefs = Starter.getApplication().getPreferences();
    // Keys use the simple class name, e.g. "com.x.MainWindow" gives "window.MainWindow_x"; all
    // instances of a class share one set of keys. A name without a dot yields lastIndexOf -1, so
    // the whole name is used.
    String prefix = AppConstants.APPLICATION_PREFERENCES_WINDOW_PREFIX.concat(window.getClass().getName().substring(window.getClass().getName().lastIndexOf(".")+1));
    prefs.putInt(prefix.concat("_x"), window.getX());
    prefs.putInt(prefix.concat("_y"), window.getY());
    prefs.putInt(prefix.concat("_w"), window.getSize().width);
    prefs.putInt(prefix.concat("_h"), window.getSize().height);
    // Only the full screen flag is saved; the extended state appears in the log only.
    prefs.putBoolean(prefix.concat("_fullscreen"), window.isWindowFullScreen());
    if (logger.isLoggable(Level.FINEST)) {
      this.logger.log(Level.FINEST, "Saved window \"" + window.getTitle() + "\" position and state: x=" + window.getX()
          + " y=" + window.getY() + " w=" + window.getSize().width + " h=" + window.getSize().height + " state="
          + window.getExtendedState() + " fullscreen=" + window.isWindowFullScreen());
    }
  }

  /**
   * <p>
   * <b>Public function.</b>
   * </p>
   * Restore position and extended state of individual windows from the Preferences. Use
   * {@link #saveWindowState(AbstractApplicationWindow)} method for saving.
   * 
   * @param window
   */
  public void restoreSavedWindowState(AbstractApplicationWindow window) {
    if (this.logger.isLoggable(Level.WARNING) && !EventQueue.isDispatchThread())
      this.logger.log(Level.WARNING, "restoreSavedWindowState(window) called outside of the EDT!");
    Preferences prefs = Starter.getApplication().getPreferences();
    int posX;
    int posY;
    int width;
    int height;
    boolean fullscreen;
    String prefix = AppConstants.APPLICATION_PREFERENCES_WINDOW_PREFIX.concat(window.getClass().getName().substring(window.getClass().getName().lastIndexOf(".")+1));

    // Integer.MIN_VALUE marks a key that was never saved.
    posX = prefs.getInt(prefix.concat("_x"), Integer.MIN_VALUE);
    posY = prefs.getInt(prefix.concat("_y"), Integer.MIN_VALUE);
    width = prefs.getInt(prefix.concat("_w"), Integer.MIN_VALUE);
    height = prefs.getInt(prefix.concat("_h"), Integer.MIN_VALUE);
    fullscreen = prefs.getBoolean(prefix.concat("_fullscreen"), Boolean.FALSE);

    // restore window position
    if (posX != Integer.MIN_VALUE || posY != Integer.MIN_VALUE) {
      window.setLocation(posX, posY);
    }

    // restore window size
    if (width != Integer.MIN_VALUE || height != Integer.MIN_VALUE) {
      window.setSize(width, height);
    }
    
    // set window to center screen
    if ((posX == Integer.MIN_VALUE && posY == Integer.MIN_VALUE) && (width == Integer.MIN_VALUE && height == Integer.MIN_VALUE)) {
        window.setLocationRelativeTo(null);
    }

    // set window to full screen
    if (fullscreen) {
      // Full screen capability must be enabled before it can be toggled on.
      window.setWindowCanFullScreen(true);
      window.toggleFullScreen();
    }

    if (logger.isLoggable(Level.FINEST)) {
      this.logger.log(Level.FINEST, "Restored window \"" + window.getTitle() + "\" position and state: x=" + window.getX()
          + " y=" + window.getY() + " w=" + window.getSize().width + " h=" + window.getSize().height + " state="
          + window.getExtendedState() + " fullscreen=" + fullscreen);
    }
  }

  /**
   * Updates existing JMenuBar menus based on the specified menu structure.
   * 
   * @param jMenuBar
   *          existing JMenuBar
   */
  private void updateJMenuBar(JMenuBar jMenuBar) {
    List<Menu> menuList = getMenuConfiguration().getMenuBarConfiguration()
        .getMenu();

    // On OS X, APPLICATION menus are never added to a bar, so the expected bar size excludes them;
    // e.g. 5 configured menus with 1 APPLICATION menu should give 4 bar menus.
    int applicationMenuCount = 0;
    if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
      for (Menu currentMenu : menuList) {
        if (currentMenu.getType() == MenuType.APPLICATION) {
          ++applicationMenuCount;
        }
      }
    }

    // A bar that no longer matches the configuration is built anew.
    if (jMenuBar.getMenuCount() != (menuList.size() - applicationMenuCount)) {
      jMenuBar.removeAll();
      populateMenuBar(jMenuBar);
      return;
    }

    int applicationMenuIndex = 0;
    for (int index = 0; index < menuList.size(); index++) {
      Menu currentMenu = menuList.get(index);

      // skip menus of APPLICATION type, which only OS X keeps out of the bar
      if (currentMenu.getType() == MenuType.APPLICATION
          && Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
        ++applicationMenuIndex;
        continue;
      }

      // On OS X every APPLICATION menu in the configuration shifts later ones one position left in
      // the bar: with one APPLICATION menu first, configured menu 3 is read from bar position 2.
      jMenuBar.getMenu(index - applicationMenuIndex).removeAll();
      populateMenu((JExtendedMenu) jMenuBar.getMenu(index
          - applicationMenuIndex), menuList.get(index).getEntry());
    }
  }

  /**
   * Creates a new JMenuBar based on the specified menu structure.
   * 
   * @return a new JMenuBar
   */
  private JMenuBar createJMenuBar() {
    JMenuBar jMenuBar = new JMenuBar();
    populateMenuBar(jMenuBar);
    return jMenuBar;
  }

  /**
   * Extends the JMenuBar by further menu items based on the specified menu structure.
   * 
   * @param jMenuBar
   *          JMenuBar to extend
   */
  private void populateMenuBar(JMenuBar jMenuBar) {
    for (Menu menu : getMenuConfiguration().getMenuBarConfiguration().getMenu()) {
      JExtendedMenu jMenu = new JExtendedMenu();
      jMenu.setName(menu.getId());
      if (menu.getType() != null) {
        switch (menu.getType()) {
          case APPLICATION:
            // on OS X the APPLICATION menu entries are handled by special handlers and are
            // not added to the menu bar
            if (Starter.getApplication().getPlatform() == AbstractApplication.Platform.OS_X) {
              // On OS X, the APPLICATION menu's entries are only wired to native handlers; the
              // menu itself is skipped.
              registerSpecialMenuHandlers(menu);
              continue;
            }
            jMenu.setMenuType(JExtendedMenu.MenuType.APPLICATION);
            break;
          case HELP:
            jMenu.setMenuType(JExtendedMenu.MenuType.HELP);
            break;
          case WINDOW:
            jMenu.setMenuType(JExtendedMenu.MenuType.WINDOW);
            break;
          default:
            jMenu.setMenuType(JExtendedMenu.MenuType.DEFAULT);
        }
      }
      jMenu.setText(Starter.getApplication().getLabel(menu.getLabel()));
      populateMenu(jMenu, menu.getEntry());
      jMenuBar.add(jMenu);
    }
  }

  /**
   * Extends the menu by further menu items based on the specified menu structure.
   * 
   * @param jMenu
   *          menu to extend
   * @param entries
   *          menu item entries
   */
  private void populateMenu(JExtendedMenu jMenu, List<Entry> entries) {
    // Class names of configured WINDOW entries; matching windows are not listed again in the
    // generated part below.
    List<String> handlerClasses = new ArrayList<String>();

    for (Entry jMenuItemEntry : entries) {
      String label;
      // Label precedence: a resolved label key, then raw text, then no label.
      if( jMenuItemEntry.getLabel() != null) {
      label = Starter.getApplication().getLabel(jMenuItemEntry.getLabel()); }
      else if(jMenuItemEntry.getText() != null) {
          label = jMenuItemEntry.getText(); }
          else{
              label = null;
      }
      JMenuItem item;
      if (EntryType.SEPARATOR.equals(jMenuItemEntry.getType())) {
        // Separators get no ID and no listener, so ID lookups never find them.
        jMenu.addSeparator();
        continue;
      } else if( EntryType.CHECKBOX.equals(jMenuItemEntry.getType())) {
          item =  new JCheckBoxMenuItem(label);
      } else if (EntryType.WINDOW.equals(jMenuItemEntry.getType())) {
          item =  new JWindowMenuCheckBoxMenuItem(label);
          // create mapping between menu item and class handler
          if (jMenuItemEntry.getHandlerClass() != null) {
            handlerClasses.add(jMenuItemEntry.getHandlerClass());
            for (AbstractApplicationWindow window: applicationWindows) {
              if(window.getClass().getName().equals(jMenuItemEntry.getHandlerClass())){
                // Only the first registered window of the handler class supplies the item's
                // checked state and minimized marker.
                setWindowMenuItemText(item, window);
                break;
              }
            }
          }
      } else if( EntryType.SUBMENU.equals(jMenuItemEntry.getType())) {
          item = new JExtendedMenu(label);
          item.setName(jMenuItemEntry.getId());
          ((JExtendedMenu) item).setMenuType(JExtendedMenu.MenuType.SUBMENU);
          populateMenu((JExtendedMenu) item, jMenuItemEntry.getEntry()); 
      } else {
          item = new JMenuItem(label);
      }

      item.setName(jMenuItemEntry.getId());

      // apply default menu item action listener
      item.addActionListener(menuItemActionListener);
      jMenu.add(item);
      // Accelerators apply to every item type, including submenus.
      if (jMenuItemEntry.getAccelerator() != null) {
        setAcceleratorForMenuItem(item, jMenuItemEntry.getAccelerator());
      }

    }

    // create submenu entries for window menu
    if ((jMenu.getMenuType().toString()).equals(JExtendedMenu.MenuType.WINDOW.toString())) {
      // A separator goes in before the first generated window item only if configured items
      // precede it.
      boolean initialSeparatorPending = true;
      for (AbstractApplicationWindow applicationWindow : applicationWindows) {
        // skip windows already covered by a configured entry with a class handler
        if (handlerClasses.contains(applicationWindow.getClass().getName())) {
          continue;
        }

        // add small separator (optional)
        if (initialSeparatorPending && jMenu.getItemCount() > 0) {
          jMenu.addSeparator();
          initialSeparatorPending = false;
        }

        // create frame menu item and assign frame/dialog to it
        JWindowMenuCheckBoxMenuItem frameMenuItem = new JWindowMenuCheckBoxMenuItem(
            applicationWindow.getTitle());
        frameMenuItem.setWindow(applicationWindow);

        // apply default menu item action listener
        frameMenuItem.addActionListener(menuItemActionListener);

        // set item enabled based on UI block state
        frameMenuItem.setEnabled(!isUIBlocked());

        jMenu.add(frameMenuItem);
        setWindowMenuItemText(frameMenuItem, applicationWindow);
      }
    }
  }

  /**
   * Sets a keyboard accelerator for a specified menu item.
   * 
   * @param item
   *          menu item
   * @param accelerator
   *          keyboard shortcut definition
   */
  private void setAcceleratorForMenuItem(JMenuItem item, String accelerator) {
    // Accepted forms: a quoted single character like "\"K\"", or KeyEvent field names joined by
    // '+', like "shift+vk_s".
    String shortcut = accelerator.trim();

    try {
      // get platform specific menu shortcut key mask
      int menuShortcutKeyMask = Toolkit.getDefaultToolkit()
          .getMenuShortcutKeyMask();

      if (shortcut.startsWith("\"") && shortcut.endsWith("\"")) {
        // Requires at least one character between the quotes; "\"\"" sets no accelerator.
        if (shortcut.length() > 2) {
          // The char widens to int and is used as a key code, so uppercase letters and digits
          // match their VK_ codes.
          item.setAccelerator(KeyStroke.getKeyStroke(
              shortcut.charAt(1), menuShortcutKeyMask));
        }
      } else {
        // check for definition of additional key masks
        if (shortcut.indexOf("+") != -1) {
          // Tokens are uppercased; the last token that is not SHIFT, CTRL or ALT becomes the key.
          // "shift+vk_s" yields mask plus SHIFT and field "VK_S".
          String[] keys = shortcut.split("\\+");
          for (String key : keys) {
            String currentKey = key.toUpperCase();
            if (currentKey.equals("SHIFT")) {
              menuShortcutKeyMask |= Event.SHIFT_MASK;
            } else if (currentKey.equals("CTRL")) {
              menuShortcutKeyMask |= Event.CTRL_MASK;
            } else if (currentKey.equals("ALT")) {
              menuShortcutKeyMask |= Event.ALT_MASK;
            } else {
              shortcut = currentKey;
            }
          }
        }
        // The key is looked up as a KeyEvent field name, so it must read like "VK_S"; without '+'
        // the string is used as-is and is case sensitive.
        item
            .setAccelerator(KeyStroke.getKeyStroke(
                (Integer) KeyEvent.class.getField(shortcut).get(null),
                menuShortcutKeyMask));
      }
    } catch (SecurityException e) {
      // Any lookup failure is printed and the item stays without an accelerator.
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }
  }

  /**
   * Register special event handlers for accessing default MacOS X menu entries.
   * 
   * @param rootMenu
   *          application root menu
   */
  private void registerSpecialMenuHandlers(Menu rootMenu) {
    // don't execute handler registriation twice
    if (specialMenuBarHandlersRegistered) {
      // populateMenuBar runs for every menu bar created, so the native handlers are registered
      // only once per UIManager.
      return;
    }
    specialMenuBarHandlersRegistered = true;

    for (Entry jMenuItemEntry : rootMenu.getEntry()) {
      if (jMenuItemEntry.getType() == EntryType.SEPARATOR) {
        continue;
      }

      try {
        // About
        if (!Starter.getApplication().isAgent()) {
          if (ABOUT_MENUITEM_ID.equals(jMenuItemEntry.getId())) {
            // The handler methods are looked up by name, without parameters, on the listener's
            // runtime class.
            OSXAdapter.setAboutHandler(menuItemActionListener, menuItemActionListener
                .getClass().getMethod("handleAbout", (Class[]) null));
          }
          // Preferences
          else if (PREFERENCES_MENUITEM_ID.equals(jMenuItemEntry.getId())) {
            OSXAdapter.setPreferencesHandler(menuItemActionListener, menuItemActionListener
                .getClass().getMethod("handlePreferences", (Class[]) null));
          }
        }
        // Quit
        if (QUIT_MENUITEM_ID.equals(jMenuItemEntry.getId())) {
          OSXAdapter.setQuitHandler(menuItemActionListener, menuItemActionListener
              .getClass().getMethod("handleQuit", (Class[]) null));
        }

      } catch (SecurityException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Set check box label based on information for specified frame/dialog.
   * 
   * @param menuItem
   *          menu item to assign check box state and text
   * @param window
   *          frame or dialog to evaluate state and display settings
   */
  private void setWindowMenuItemText(JMenuItem menuItem,
      AbstractApplicationWindow window) {

    // The item is checked only for the window that is both active and visible.
    menuItem.setSelected(window.isActive() && window.isVisible());

    // mark the item label if the window is minimized
    if ((window.getExtendedState() & Frame.ICONIFIED) > 0) {
      // Minimized windows get a marker prefix on their label.
      menuItem.setText("◆ " + menuItem.getText());
    }
  }

  /**
   * Shows a specified dialog or frame.
   * 
   * @param window
   *          window to activate
   */
  public void showWindow(AbstractApplicationWindow window) {
    // Saved geometry is restored only when the window is currently hidden.
    showWindow(window, !window.isVisible());
  }

  /**
   * Shows a specified dialog or frame.
   * 
   * @param window
   *          window to activate
   */
  public void showWindow(AbstractApplicationWindow window, boolean restoreWindowState) {
    if (restoreWindowState) {
      restoreSavedWindowState(window);
    }

    // show dialog and bring to front, back from minimized as the Dock does
    boolean alwaysOnTop = window.isAlwaysOnTop();
    // Only a window already on screen is lifted through always-on-top: for one being mapped the
    // toggle races with the window manager and can leave it behind the front window.
    boolean showing = window.isShowing() && (window.getExtendedState() & Frame.ICONIFIED) == 0;
    window.setExtendedState(window.getExtendedState() & ~Frame.ICONIFIED);
    window.setVisible(true);
    window.setAlwaysOnTop(showing || alwaysOnTop);
    window.toFront();
    window.requestFocus();
    window.setAlwaysOnTop(alwaysOnTop);
    // Refreshes the checked marks in the Window menus for the new front window.
    updateWindowMenus();
  }

  /**
   * Check if any menu entry with the given id is enabled.
   * 
   * @param id
   *          menu entry id
   * @return true when at least one entry is enabled otherwise false, unless a custom state
   *         is stored for the id.
   */
  public boolean isMenuItemEnabled(String id) {
    boolean enabled = false;
    Collection<JMenuItem> items = null;
    // Without a configured entry no items are searched, and the answer falls back to any stored
    // state, else false.
    if (getMenuConfiguration().getEntryByID(id) != null)
      items = getJMenuItemsByID(id);
    if (items != null) {
      for (JMenuItem item : items) {
        if (item.isEnabled()) {
          enabled = true;
          break;
        }
      }
    }
    // A stored state overrides what the live items show.
    return getCustomMenuItemState(id, enabled);
  }

  /**
   * Check if a menu entry is checked.
   * 
   * @param id
   *          menu entry id
   * @return true when checked otherwise false.
   */
  public boolean isMenuItemChecked(String id) {
    Collection<JMenuItem> items = null;
    if (getMenuConfiguration().getEntryByID(id) != null)
      items = getJMenuItemsByID(id);
    if (items != null) {
      for (JMenuItem item : items) {
        if (item.isSelected()) {
          // One selected item among the bars is enough.
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Check a menu entry for a given id.
   * 
   * @param id
   *          menu entry id
   * @param state 
   *          checked enabled when true or unchecked when false
   */    
public void setMenuItemChecked(String id, boolean state) {
    Collection<JMenuItem> items = null;
    if (getMenuConfiguration().getEntryByID(id) != null) {
      items = getJMenuItemsByID(id);
      // The state is kept even when no items exist yet, so menus built later get it back through
      // updateMenuItemStatesForEntries.
      checkBoxMenuItemStates.put(id, state);
      if (items != null) {
        for (JMenuItem item : items) {
          item.setSelected(state);
        }
      }
    } else if(logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, "No menu item found with id=\"" + id + "\"");
    }
}
  
  /**
   * Enable all menu entries with the given id.
   * 
   * @param id
   *          menu entry id
   */
  public void enableMenuItem(String id) {
    setMenuItemEnabled(id, true);
  }

  /**
   * Disable all menu entries with the given id.
   * 
   * @param id
   *          menu entry id
   */
  public void disableMenuItem(String id) {
    setMenuItemEnabled(id, false);
  }

  /**
   * Enables all menu entries with the requested menu entry id.
   * 
   * @param id
   *          menu entry id
   * @param enabled
   */
  public void setMenuItemEnabled(String id, boolean enabled) {
    setMenuItemEnabled(id, enabled, true);
  }

  /**
   * <b>Internal function.</b>
   * 
   * Enables all menu entries with the requested menu entry id. Will only work if there is an
   * existing entry in the configuration with this id. Should be called only from the above
   * functions.
   * 
   * @param id
   *          menu entry id
   * @param enabled
   */
  private void setMenuItemEnabled(String id, boolean enabled, boolean store) {
    Collection<JMenuItem> items = null;
    // IDs missing from the configuration are only logged; no state is stored for them.
    if (getMenuConfiguration().getEntryByID(id) != null) {
      items = getJMenuItemsByID(id);
      if (store) {
        // Stored states outlive menu rebuilds and override configured defaults.
        menuItemStates.put(id, enabled);
      }
      if (items != null) {
        for (JMenuItem item : items) {
          item.setEnabled(enabled);
        }
      }
    } else {
      if (logger.isLoggable(Level.WARNING)) {
        logger.log(Level.WARNING, "No menu item found with id=\"" + id + "\"");
      }
    }
  }

  /**
   * Find all JMenuItems with the given id.
   * 
   * @param id
   *          menu entry id
   * @return JMenuItems found in all application menu bars
   */
  private List<JMenuItem> getJMenuItemsByID(String id) {
    List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    // One ID can match one item per menu bar, e.g. one per window on OS X.
    for (JMenuBar jMenuBar : applicationMenus.values()) {
      int menuCount = jMenuBar.getMenuCount();
      for (int index = 0; index < menuCount; index++) {
        JMenu currentMenu = jMenuBar.getMenu(index);
        menuItems.addAll(findJMenuItemsByID(id, currentMenu));
      }
    }
    if (logger.isLoggable(Level.WARNING) && menuItems.size() == 0
        && getMenuConfiguration().getEntryByID(id) == null) {
      logger.log(Level.WARNING, "No menu item found with id=\"" + id + "\"");
    }
    return menuItems;
  }

  /**
   * Look in a sub menu for JMenuItems with the given id.
   * 
   * @param id
   *          menu entry id
   * @param rootMenu
   *          submenu to look for
   * @return JMenuItems found in this rootMenu
   */
  private List<JMenuItem> findJMenuItemsByID(String id, JMenu rootMenu) {
    List<JMenuItem> menuItems = new ArrayList<JMenuItem>();
    int count = rootMenu.getItemCount();

    // traverse through all current menu items, descending into sub menus
    for (int index = 0; index < count; index++) {
      JMenuItem currentMenuItem = rootMenu.getItem(index);
      // JMenu.getItem returns null for separators.
      if (currentMenuItem != null) {
        if (currentMenuItem instanceof JMenu) {
          // A submenu is searched and can also match itself, since submenus carry their entry ID
          // as name.
          menuItems.addAll(findJMenuItemsByID(id, (JMenu) currentMenuItem));
        }
        if (id.equals(currentMenuItem.getName())) {
          menuItems.add(currentMenuItem);
        }
      }
    }
    return menuItems;
  }

  /**
   * Get full qualified class name to handle the action of a menu entry.
   * 
   * @param id
   *          menu entry id
   * @return fully qualified class name as string
   */
  public String getHandlerClassForMenuByID(String id) {
    Entry entry = getMenuConfiguration().getEntryByID(id);
    if (entry != null) {
      return entry.getHandlerClass();
    }
    return null;
  }

  /**
   * Get the method name to handle the action of a menu entry.
   * 
   * @param id
   *          menu entry id
   * @return method name as string
   */
  public String getHandlerMethodForMenuByID(String id) {
    Entry entry = getMenuConfiguration().getEntryByID(id);
    if (entry != null) {
      return entry.getHandlerMethod();
    }
    return null;
  }

  /**
   * Return additional data for a menu entry.
   * 
   * @param id
   *          menu entry id
   * @return menu entry data
   */
  public String getDataForMenuByID(String id) {
    Entry entry = getMenuConfiguration().getEntryByID(id);
    if (entry != null) {
      return entry.getData();
    }
    return null;
  }

  /**
   * Closes all registered application windows.
   */
  public void closeWindows() {
    for (AbstractApplicationWindow frame : applicationWindows) {
      // Posting WINDOW_CLOSING lets each window's own close handling run later on the event queue,
      // so this loop does not change applicationWindows.
      frame.getToolkit().getSystemEventQueue()
          .postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
    }
  }

  /**
   * Closes the active application window.
   */
  public void closeCurrentWindow() {
    for (AbstractApplicationWindow frame : applicationWindows) {
      if (frame.isVisible() && frame.isActive()) {
        frame.getToolkit().getSystemEventQueue()
            .postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        break;
      }
    }
  }

  /**
   * Minimizes the active application window.
   */
  public void minimizeCurrentWindow() {
    for (AbstractApplicationWindow frame : applicationWindows) {
      if (frame.isVisible() && frame.isActive()) {
        // OR keeps other state bits such as maximized.
        frame.setExtendedState(frame.getExtendedState() | Frame.ICONIFIED);
        break;
      }
    }
  }

  /**
   * Maximizes the active application window.
   */
  public void zoomCurrentWindow() {
    for (AbstractApplicationWindow frame : applicationWindows) {
      if (frame.isVisible() && frame.isActive()) {
        frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
        break;
      }
    }
  }

  /**
   * Cycles through application windows.
   */
  public void showNextWindow() {
    // Shows the window registered after the active one, wrapping to the first; without an active
    // window nothing happens.
    AbstractApplicationWindow currentTargetWindow = null;
    for (AbstractApplicationWindow frame : applicationWindows) {
      if (currentTargetWindow != null) {
        // false skips restoring saved geometry when cycling.
        showWindow(frame, false);
        return;
      } else if (frame.isVisible() && frame.isActive()) {
        currentTargetWindow = frame;
      }
    }

    // A non-null target implies at least one registered window, so index 0 exists.
    if (currentTargetWindow != null) {
      // activate first element
      showWindow(applicationWindows.get(0), false);
    }
  }

  public MenuConfiguration getMenuConfiguration() {
    return menuConfiguration;
  }

}

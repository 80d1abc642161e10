package com.dalvara.base.ui.event;

import com.dalvara.base.Starter;
import com.dalvara.base.core.AbstractApplication;
import com.dalvara.base.ui.UIManager;
import com.dalvara.base.ui.frame.AbstractApplicationWindow;
import com.dalvara.base.ui.menu.JWindowMenuCheckBoxMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;

/**
 * The listener on every menu item: runs the handler method that the menu configuration names for
 * the item's id.
 */
public class DefaultMenuItemActionListener implements ActionListener {

	private final Logger logger = Logger.getLogger(DefaultMenuItemActionListener.class.getName());

	@Override
	public void actionPerformed(ActionEvent e) {
		UIManager uiManager = Starter.getApplication().getUIManager();
		if (uiManager.isUIBlocked()) {
			return;
		}
		if (e.getSource() instanceof JWindowMenuCheckBoxMenuItem
				&& ((JWindowMenuCheckBoxMenuItem) e.getSource()).getWindow() != null) {
			uiManager.showWindow(((JWindowMenuCheckBoxMenuItem) e.getSource()).getWindow());
			return;
		}
		String id = ((JMenuItem) e.getSource()).getName();
		if (UIManager.ABOUT_MENUITEM_ID.equals(id)) {
			handleAbout();
		} else if (UIManager.PREFERENCES_MENUITEM_ID.equals(id)) {
			handlePreferences();
		} else if (UIManager.QUIT_MENUITEM_ID.equals(id)) {
			handleQuit();
		} else {
			invokeHandler(uiManager, id);
		}
	}

	public void handleAbout() {
		Starter.getApplication().handleAbout();
	}

	public void handlePreferences() {
		AbstractApplication application = Starter.getApplication();
		try {
			application.getClass().getMethod("handlePreferences").invoke(application);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unable to show the preferences!", e);
		}
	}

	public void handleQuit() {
		if (Starter.getApplication().handleQuit()) {
			System.exit(0);
		}
	}

	/**
	 * Runs the entry's handler method: on the application when the entry names no handler class,
	 * else on the front window if it is of that class, else on the last registered window of that
	 * class. A method taking one String gets the entry's data, or its id when it has none.
	 */
	private void invokeHandler(UIManager uiManager, String id) {
		String handlerClass = uiManager.getHandlerClassForMenuByID(id);
		String handlerMethod = uiManager.getHandlerMethodForMenuByID(id);
		if (handlerMethod == null) {
			return;
		}
		try {
			Object target = Starter.getApplication();
			if (handlerClass != null) {
				target = uiManager.getFrontmostWindow();
				if (target == null || !target.getClass().getName().equals(handlerClass)) {
					target = uiManager.getLastRegisteredApplicationWindow(Class.forName(handlerClass).asSubclass(
							AbstractApplicationWindow.class));
				}
				if (target == null) {
					return;
				}
			}
			Method method = findMethod(target.getClass(), handlerMethod);
			if (method.getParameterTypes().length == 0) {
				method.invoke(target);
			} else {
				String data = uiManager.getDataForMenuByID(id);
				method.invoke(target, data != null ? data : id);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Unable to run the handler of menu item \"" + id + "\"!", e);
		}
	}

	private Method findMethod(Class<?> targetClass, String name) throws NoSuchMethodException {
		try {
			return targetClass.getMethod(name);
		} catch (NoSuchMethodException e) {
			return targetClass.getMethod(name, String.class);
		}
	}
}

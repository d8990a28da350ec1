import java.applet.Applet;
import java.lang.reflect.Field;

import javax.swing.UIManager;

public class Util {

    /**
     * Reads each parameter named in the applet's getParameterInfo() into the public field of
     * target (the applet when null) named as the parameter in lower case. A missing parameter, or
     * a number that does not parse, leaves the field's default; a name with no such field is
     * passed over. LOOKANDFEEL sets the Swing look and feel when the target is the applet.
     */
    public static void initializeApplet(Applet applet, Object target) {
        if (target == null) {
            target = applet;
        }

        String[][] info = applet.getParameterInfo();
        for (int i = 0; i < info.length; i++) {
            String name = info[i][0];
            String value = applet.getParameter(name);
            if (value == null) {
                continue;
            }

            // the look and feel is the applet's, so a second target does not set it again
            if (name.equals("LOOKANDFEEL")) {
                if (target == applet) {
                    setLookAndFeel(value);
                }
                continue;
            }

            try {
                Field field = target.getClass().getField(name.toLowerCase());
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(target, Integer.parseInt(value.trim()));
                } else if (type == boolean.class) {
                    field.setBoolean(target, value.equalsIgnoreCase("true"));
                } else if (type == String.class) {
                    field.set(target, value);
                }
            } catch (NoSuchFieldException | IllegalAccessException exception) {
                // not a parameter of this target
            } catch (NumberFormatException exception) {
                System.out.println("Parameter " + name + " is not a number: " + value);
            }
        }
    }

    private static void setLookAndFeel(String value) {
        String className;
        if (value.equalsIgnoreCase("METAL")) {
            className = "javax.swing.plaf.metal.MetalLookAndFeel";
        } else if (value.equalsIgnoreCase("WINDOWS")) {
            className = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
        } else if (value.equalsIgnoreCase("MOTIF")) {
            className = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
        } else {
            System.out.println("Unknown look and feel: " + value);
            return;
        }

        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception exception) {
            System.out.println("Look and feel " + value + " is not supported: " + exception);
        }
    }
}

/*
 * Three constant row backgrounds: a stronger blue for selected rows, a paler blue for hovered
 * rows, and near white for plain rows.
 */
package heaven.drill;

import java.awt.Color;

/**
 * Row colours shared by the panels. Each is a single instance: a row counts as selected while its
 * background is Variables.selectedBG itself, compared by reference.
 */
public class Variables {
    public static final Color selectedBG = new Color(128, 128, 255);
    public static final Color hoverBG = new Color(192, 192, 255);
    public static final Color defaultBG = new Color(250, 250, 250);
}

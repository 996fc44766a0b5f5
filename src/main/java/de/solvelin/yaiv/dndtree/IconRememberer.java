/*
 * Lets an object report whether it holds an icon and receive one.
 */
package de.solvelin.yaiv.dndtree;

import javax.swing.ImageIcon;

public interface IconRememberer
{
   public boolean hasIcon();
   public void setIcon(ImageIcon icn);
}

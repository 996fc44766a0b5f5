package de.solvelin.yaiv.dndtree;

import java.awt.Component;

/**
 * interface for anybody in need for a panel to display
 */

public interface PanelProducer
{
   /**
    * Supplies the component that the caller will display.
    */
   public Component createComponent();
}

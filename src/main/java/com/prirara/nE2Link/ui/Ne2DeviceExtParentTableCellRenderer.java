/*
 * Renders cells of an Ne2DeviceExtParentTableModel table. Text comes from the column's own
 * display-string method when the column provides one, otherwise from the default renderer. Icon
 * and image values are drawn as images placed by the column alignment, and the preferred width is
 * sized to the image.
 */
package com.prirara.nE2Link.ui;

import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.sys.BIcon;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.table.TableCellRenderer;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.component.table.ComponentTableModel;

public class Ne2DeviceExtParentTableCellRenderer extends TableCellRenderer {


        public Ne2DeviceExtParentTableModel getModel()
        {
            // The cast requires the table's model to be an Ne2DeviceExtParentTableModel; any other
            // model throws ClassCastException.
            return (Ne2DeviceExtParentTableModel)super.getModel();
        }

        /**
         * User interface hook overriden to delegate to the column instances.
         */
        public String getCellText(Cell cell)
        {
            Ne2DeviceExtParentTableModel model = getModel();
            // A cell index past the model's columns gets no column and falls back to the default
            // text.
            ComponentTableModel.Column col = cell.column < getModel().getColumnCount() ? getModel().getColumn(cell.column) : null;
            if (col instanceof Ne2DeviceExtParentTableModel.IDisplayStringCol)
                return ((Ne2DeviceExtParentTableModel.IDisplayStringCol)col).toDisplayString(model.getRows()[cell.row], cell.value, model.view.getCurrentContext());

            return super.getCellText(cell);
        }

        /**
         * Paint image cell values.
         */
        public void paintCell(Graphics g, Cell cell)
        {
		    /*
		     * if the cell value is an icon or image then paint it
		     * otherwise use the default implementation
		     */
            Object cellValue = cell.value;
            if (!(cellValue instanceof BIcon) && !(cellValue instanceof BImage))
            {
                super.paintCell(g, cell);
                return;
            }

            TableModel model = getTable().getModel();

            BImage image = cellValue instanceof BIcon ? BImage.make((BIcon)cellValue) : (BImage)cellValue;

            double x = 2.0;
            double y = (cell.height - image.getHeight()) / 2.0;
            // Left alignment keeps x at 2; for a 100-wide cell and a 16-wide image, center gives x
            // = 42 and right gives 100 - 2 - 16 = 82, while y centers the image vertically.
            switch (model.getColumnAlignment(cell.column).getOrdinal())
            {
                case BHalign.CENTER: x = (cell.width - image.getWidth())/2.0; break;
                case BHalign.RIGHT:  x = cell.width - 2.0 - image.getWidth(); break;
            }

            // The background is painted before the image so it does not cover it.
            paintCellBackground(g, cell);
            g.drawImage(image, x, y);
        }

        public double getPreferredCellWidth(Cell cell)
        {
            Object cellValue = cell.value;
            if (!(cellValue instanceof BIcon) && !(cellValue instanceof BImage))
                return super.getPreferredCellWidth(cell);

            BImage image = cellValue instanceof BIcon ? BImage.make((BIcon)cellValue) : (BImage)cellValue;
            // Two pixels of padding on each side of the image, matching the left offset used when
            // painting.
            return image.getWidth() + 4.0;
        }
}

import java.awt.Component;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;

public class JListRenderer extends DefaultListCellRenderer {
	private Map<String,ImageIcon> imageMap;

	public JListRenderer(Map<String,ImageIcon> imageMap) {
		this.imageMap = imageMap;
	}

	// Each case is shown by its name with the picture put under that name in the map.
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		label.setIcon(imageMap.get(value));
		return label;
	}
}

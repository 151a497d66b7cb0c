/*
 * This modal dialog edits two simulation constants and opens from its own constructor, with
 * headway and speed read from Simulator. It recomputes the slot size, speed times headway,
 * whenever either combo box changes. On OK it either refuses a slot over 30 meters or passes both
 * values to Simulator.initConstants and hides. One actionPerformed serves both boxes and the
 * button.
 */
package designer;

import general.Simulator;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.border.Border;

public final class OptionsDialog extends JDialog implements ActionListener {

	JComboBox headwayBox, speedBox;
	
	String[] headwayValues;
	String[] speedValues;
	
	GridLayout gridLayout;
	
	JLabel headwayLabel;
	JLabel speedLabel;
	JLabel secondsLabel;
	JLabel speedUnitLabel;
	JLabel slotSizeLabel;
	JLabel slotResultLabel;
	JLabel metersLabel;
	JLabel spacerLabelA, spacerLabelB, spacerLabelC, spacerLabelD;
	
	JButton okButton;
	
	double speed;
	double headway;
	double slotSize;

	DecimalFormat formatter;
	FieldPosition fieldPosition;
	StringBuffer buffer;
	
	/**
	 * Must run before the combo boxes are built from these arrays.
	 */
	private void initValues() {

		// speedValues hold the speeds in meters per second shown in speedBox.
		headwayValues = new String[] { "0.3", "0.4", "0.5", "0.6", "0.7", "0.8", "0.9", "1.0", "1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8", "1.9", "2.0" };
		
		speedValues = new String[] { "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25" };
	
	}
	
	public OptionsDialog() {
		
		// Modal, so the setVisible(true) at the end blocks the constructor until the dialog is
		// hidden.
		super(Simulator.instance, "Set Options", true);
		
		initValues();
				
		gridLayout = new GridLayout(0, 3);
		
		setLayout(gridLayout);
		
		Border b = BorderFactory.createEmptyBorder(10, 5, 10, 5);
		
		this.formatter = new DecimalFormat();
        this.fieldPosition = new FieldPosition( DecimalFormat.FRACTION_FIELD );
        this.buffer = new StringBuffer();
		
		// Starts from the current values: headway from Simulator.timeStep, speed from
		// Simulator.speed.
		headway = Simulator.timeStep;
		speed = Simulator.speed;
		
		headwayLabel = new JLabel("Headway");
		headwayLabel.setBorder(b);
		secondsLabel = new JLabel("seconds");
		secondsLabel.setBorder(b);
		speedLabel = new JLabel("Speed");
		speedLabel.setBorder(b);
		speedUnitLabel = new JLabel("meters/sec");
		speedUnitLabel.setBorder(b);
		slotSizeLabel = new JLabel("slot size =");
		slotSizeLabel.setBorder(b);
		slotResultLabel = new JLabel("");
		slotResultLabel.setBorder(b);
		metersLabel = new JLabel("meters");
		metersLabel.setBorder(b);
		okButton = new JButton("OK");
		okButton.addActionListener(this);
		
		headwayBox = new JComboBox(headwayValues);
		
		// Exact equality picks the item. If timeStep is not listed, the box stays on its first
		// item, 0.3, while headway keeps the Simulator value until a box fires. The listener is
		// added afterwards, so this preselection fires no event.
		for(int i=0;i<headwayBox.getItemCount();i++) {
			double value = Double.parseDouble( (String)headwayBox.getItemAt(i) );
			if( value == headway) {
				headwayBox.setSelectedIndex(i);		
			}
		}
		
		headwayBox.addActionListener(this);
		headwayBox.setBorder(b);
		
		speedBox = new JComboBox(speedValues);
		
		for(int i=0;i<speedBox.getItemCount();i++) {
			int value = Integer.parseInt( (String)speedBox.getItemAt(i) );
			// An int compared with the double speed, so 15.0 matches "15" but 15.5 matches
			// nothing.
			if( value == speed) {
				speedBox.setSelectedIndex(i);		
			}
		}
		
		speedBox.addActionListener(this);
		speedBox.setBorder(b);
		
		spacerLabelA = new JLabel();
		spacerLabelA.setBorder(b);
		spacerLabelB = new JLabel();
		spacerLabelB.setBorder(b);
		spacerLabelC = new JLabel();
		spacerLabelC.setBorder(b);
		spacerLabelD = new JLabel();
		spacerLabelD.setBorder(b);

		// Three columns and twelve components give four rows: name, value and unit on each of the
		// first three, then OK between spacers.
		this.add(headwayLabel);
		this.add(headwayBox);
		this.add(secondsLabel);
		this.add(speedLabel);
		this.add(speedBox);
		this.add(speedUnitLabel);
		this.add(slotSizeLabel);
		this.add(slotResultLabel);
		this.add(metersLabel);
		this.add(spacerLabelC);
		this.add(okButton);
		this.add(spacerLabelD);

		updateSlotSize();
		
		pack();
		setResizable(false);
		setVisible(true);
		
	}
	
    private void updateSlotSize() {

        slotSize = speed * headway;
        
        // format appends to the buffer, so it is emptied first or the old text would stay in
        // front.
        buffer.delete(0, buffer.length());

        slotResultLabel.setText( formatter.format(slotSize, buffer, fieldPosition).toString() );
	}
    	
    public final void actionPerformed(ActionEvent event) {

    	if (event.getSource() == okButton) {
			// The limit is strict: speed 20 with headway 1.5 gives 30 and is accepted, while 21
			// with 1.5 gives 31.5 and is refused, leaving the dialog open.
			if(slotSize> 30.0) {
				JOptionPane.showMessageDialog(Simulator.instance, "Slot size is too big. Maximum is 30 meters", "Error", JOptionPane.WARNING_MESSAGE);
				return;
			}
			Simulator.initConstants(speed, headway);
			setVisible(false);
		}
    	
    	// Runs for every event, OK included, and re-reads both boxes; all their items are numeric
    	// strings, so both parses get a value.
    	speed = Integer.parseInt( (String)(speedBox.getSelectedItem()) );
		headway = Double.parseDouble( (String)(headwayBox.getSelectedItem()) );
		updateSlotSize();

    }
	
}

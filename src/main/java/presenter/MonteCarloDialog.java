/*
 * Shows a modal table of trip statistics grouped into one-kilometre length bins, read from the map
 * panel's per-bin counters. The constructor turns each non-empty bin's summed walking, riding and
 * total times into per-trip averages and adds one row per bin to a MonteCarloTableModel. It then
 * lays out the table with Help and OK buttons and opens the dialog. The same object listens to
 * both buttons: OK disposes the dialog, and Help shows a message describing the columns.
 */
package presenter;

import general.Simulator;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class MonteCarloDialog extends JDialog implements ActionListener
{
    JButton okButton, helpButton;
    
    //------------------------------------------------------------------------
    public MonteCarloDialog()
    {
        super(Simulator.instance, "Monte Carlo calculation", true);
        int min, max, delay, guideway, trips, walkingTime, total;
        
        MonteCarloTableModel model = new MonteCarloTableModel();
        JTable table = new JTable(model);
        JPanel buttonPanel = new JPanel();
        
        JScrollPane scrollPane = new JScrollPane(table);
        helpButton = new JButton("What are these values?");
        helpButton.addActionListener(this);
        // The map panel is reached through the static Simulator.instance, so the dialog reads
        // whatever bin counters are current when it opens.
        MapPanel mapPanel = Simulator.instance.presenterPanel.mapPanel;
        // Bin f covers trip lengths from f to f+1 km, and bins are visited in increasing order, so
        // the rows come out sorted by length.
        for(int f=0;f<mapPanel.binCount;f++)
        {
            min = f;
            max = f + 1;
            trips = mapPanel.binCounts[f];
            // Empty bins add no row; skipping them also keeps the per-trip divisions below from
            // dividing by zero.
            if( trips == 0 )
                continue;
            // Each sum is averaged per trip and scaled by Simulator.timeStep.
            walkingTime = (int)(mapPanel.walkTimeSums[f] / trips * Simulator.timeStep);
            total = (int)(mapPanel.timeSums[f] / trips * Simulator.timeStep);
            guideway = (int)(mapPanel.rideTimeSums[f] / trips * Simulator.timeStep);

            // Delay is what remains of the total after guideway and walking time, e.g. total 500,
            // guideway 300 and walking 120 give 80. Each average is truncated to int separately,
            // so the remainder can be off by a unit.
            delay = total - guideway - walkingTime;
            
            model.addRow(min, max, trips, walkingTime, delay, guideway, total);
        }

        // Layout is finished before setVisible, because on a modal dialog that call does not
        // return until the dialog is closed.
        setSize(850, 400);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        // One row of two equal cells with a 20-pixel gap, so Help and OK share the bottom strip
        // evenly.
        buttonPanel.setLayout(new GridLayout(1,2,20, 0));
        buttonPanel.add(helpButton);
        buttonPanel.add(okButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Blocks until OK closes the dialog, since the dialog is modal.
        setVisible(true);
    }

    //------------------------------------------------------------------------
    public final void actionPerformed(ActionEvent e)
    {
        // The two checks are independent, and a click matches at most one button.
        if( e.getSource() == okButton )
        {
            dispose();
        }
        if( e.getSource() == helpButton )
        {
            // Each description is followed by two line separators, which gives a blank line
            // between entries in the message box.
            String message = "";
            message += "Number of trips: trips with length from <Length from> to <Length to> ";
            message += System.getProperty("line.separator");
            message += System.getProperty("line.separator");
            message += "Walking time: average time spent walking (seconds)";
            message += System.getProperty("line.separator");
            message += System.getProperty("line.separator");
            message += "Delay time: average time spent in ticketing and waiting a vehicle (seconds)";
            message += System.getProperty("line.separator");
            message += System.getProperty("line.separator");
            message += "Guideway time: average time spent in vehicle on main guideway (seconds)";
            message += System.getProperty("line.separator");
            message += System.getProperty("line.separator");
            
            JOptionPane.showMessageDialog(Simulator.instance, message, "Help", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    
}

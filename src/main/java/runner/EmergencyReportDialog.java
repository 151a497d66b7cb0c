/*
 * Builds and shows a modal text report on an emergency run from the shared
 * Simulator.runtime.simStats: vehicle counts, stopped, redirected and denied vehicles, the blocked
 * share of the network, and a half-minute timeline of the guideway emptying. The constructor
 * assembles the whole report into one buffer, puts it in a read-only scrolling text area and shows
 * the dialog; the OK button only hides it.
 */
package runner;

import general.NumberFormatter;
import general.Simulator;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class EmergencyReportDialog extends JDialog implements ActionListener
{
  JTextArea reportArea;
  JButton okButton;

  public EmergencyReportDialog()
  {
    // Modal with Simulator.instance as owner, so setVisible(true) at the end blocks the
    // constructor until OK hides the dialog.
    super(Simulator.instance,true);
    EmergencyStats simStats = Simulator.runtime.simStats;
    getContentPane().setLayout(new BorderLayout());
    setSize(700,300);

    reportArea = new JTextArea();
    reportArea.setEditable(false);
    reportArea.setFont(new Font("arial",Font.PLAIN,12));
    JScrollPane pane = new JScrollPane(reportArea);
    getContentPane().add(pane,BorderLayout.CENTER);

    okButton = new JButton("OK");
    okButton.addActionListener(this);
    getContentPane().add(okButton,BorderLayout.SOUTH);

    StringBuffer buf = new StringBuffer();

    // stored vehicle counts are one less than the actual number of vehicles
    buf.append("The network is comprised of "+simStats.segmentCount+" guideway segments\n");
    buf.append("At the time of emergency there were "+(((Integer) simStats.vehicleCounts.get(0)).intValue()+1)+"  vehicles running on the main guideway\n");
    buf.append(simStats.stoppedCount+" of them had to stop\n");
    // Vehicles not stopped count as redirected; e.g. a stored count of 9 means 10 vehicles, and
    // with 3 stopped gives 7.
    int redirected = ((Integer) simStats.vehicleCounts.get(0)).intValue() + 1 - simStats.stoppedCount;
    buf.append("The rest " + redirected + " vehicles were redirected to capacitors\n");
    buf.append("From these vehicles " + simStats.deniedCount + " reached their normal destinations but, due to some specific simulator limitations\n that do not apply to the real system, were denied entry\n");

    // The double cast avoids integer division: 5 blocked of 40 segments gives 12.5, not 0; a
    // segmentCount of zero yields Infinity or NaN.
    double blockedPercent = 100.0 * (simStats.blockedCount/((double) simStats.segmentCount));
    buf.append("During the event "+simStats.blockedCount + " guideway segments were blocked (" + NumberFormatter.formatDecimal(blockedPercent,2)+"% of the network)\n");
    buf.append("The rest " + NumberFormatter.formatDecimal(100.0-blockedPercent,2)+"% of the network was fully functional during and after the event\n");

    buf.append("\nIn simulator the standard response to emergency is to empty the network");
    buf.append("\nand bring it to a 'clear' state while in a real system operations would continue normally");
    buf.append("\non the functional part of the network\n");
    buf.append("\nThe progress of this emptying process was as follows:");
    buf.append("\n(minutes:seconds)\n");

    // each time step covers thirty seconds
    for(int i = 0; i < Simulator.runtime.simStats.timeSteps ; i++)
    {
      buf.append("\n");

      // Even steps are whole minutes; e.g. i = 3 gives 3/2 = 1 and 3%2 = 1, so "1:30".
      String timeString = ""+(i/2)+":"+((i%2)==0?"00":"30");

      // Both vehicleCounts and segmentsInUse must hold at least timeSteps entries.
      buf.append(timeString+" after the event there were "+(((Integer) simStats.vehicleCounts.get(i)).intValue()+1)+" vehicles on the guideway , using "+((Integer) simStats.segmentsInUse.get(i)).intValue()+" guideway segments ("+NumberFormatter.formatDecimal(100.0*((Integer) simStats.segmentsInUse.get(i)).intValue()/simStats.segmentCount,1)+"% of the network)\n");
    }

    reportArea.setText(buf.toString());

    setVisible(true);
  }

  public void actionPerformed(ActionEvent evt)
  {
    setVisible(false);
  }

}

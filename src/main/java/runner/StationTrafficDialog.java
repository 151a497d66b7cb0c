/*
 * Shows each runtime station's generation and reception rates and the numbers of its source and
 * sink areas in a modal dialog. The rows are built into a StationRatesTable when the dialog opens.
 * OK disposes of the dialog, and the help button explains the columns in a message box.
 */
package runner;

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

final class StationTrafficDialog
   extends JDialog
   implements ActionListener
{
   JButton okButton;
   JButton helpButton;

   /**
    * Rows are filled from the current runtime stations before the dialog is shown, so the figures
    * are a snapshot. Because the dialog is modal, setVisible blocks the constructor until it is
    * closed.
    */
   public StationTrafficDialog()
   {
      super( Simulator.instance,
             "Actual Station traffic rates",
             true // modal dialog
             );
      StationRatesTable table = new StationRatesTable();
      JTable tableView = new JTable( table );
      JScrollPane scrollPane = new JScrollPane( tableView );
      JPanel panel = new JPanel();
      RunnerComponent runnerComponent = Simulator.runtime;
      for( int i = 0; i < runnerComponent.stations.size(); i++ )
      {
         Group group = (Group)runnerComponent.stations.get( i );
         // Stations, source and sink are shown from 1. Rates are rounded to whole groups per hour,
         // the attraction column is 0, and the sink is the first entry of sinkAreas, so a station with
         // none throws.
         table.addRow( i + 1,
                 "(" + (int)(group.position.x) +
                 "," + (int)(group.position.y) + ")",
                 (int)Math.round( group.generationRate ),
                 (int)Math.round( group.receptionRate ),
                 0,
                 group.sourceArea.index + 1,
                 ((Area)group.sinkAreas.get(0)).index + 1
               );
      }
      setSize( 800, 500 );
      getContentPane().add( scrollPane, BorderLayout.CENTER );
      okButton = new JButton( "OK" );
      okButton.addActionListener( this );
      helpButton = new JButton( "What are these values?" );
      helpButton.addActionListener( this );
      // The help and OK buttons share the bottom row, 20 pixels apart.
      panel.setLayout( new GridLayout( 1, 2, 20, 0 ) );
      panel.add( helpButton );
      panel.add( okButton );
      getContentPane().add( panel, BorderLayout.SOUTH );
      setVisible( true );
   }

   /**
    * OK disposes the dialog rather than hiding it, releasing its window. The help text is built
    * with the platform line separator, two between entries, and shown over the main window.
    */
   @Override
public final void actionPerformed( ActionEvent event ) 
   {
      String helpText;
      if( event.getSource() == okButton )
      {
         dispose();
      }
      if( event.getSource() == helpButton )
      {
         helpText = "Generates: number of groups/hour that arrive walking to this station";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Receives: number of groups/hour that arrive in vehicles from other stations";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Attraction: how many vehicles this station attracts compared to other stations";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Source: the nearest capacitor that provides needed empty vehicles";
         helpText += System.getProperty( "line.separator" );
         helpText += System.getProperty( "line.separator" );
         helpText += "Sink: the nearest capacitor that  gets surplus empty vehicles";
         JOptionPane.showMessageDialog( Simulator.instance, helpText, "Help", JOptionPane.INFORMATION_MESSAGE );
      }
   }
}

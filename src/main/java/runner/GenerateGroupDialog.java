/*
 * Asks for an origin and a destination station number, counted from 1. On OK it queues a followed
 * Trip at the origin station and points the runtime view from origin to destination. Any bad input
 * leaves the dialog open with nothing changed.
 */
package runner;

import general.Simulator;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GenerateGroupDialog
   extends JDialog
   implements ActionListener
{
   GridLayout layout = new GridLayout( 3, 2 );
   JLabel originLabel;
   JLabel destinationLabel;
   JTextField originField;
   JTextField destinationField;
   JButton okButton;

   /**
    * Being modal, the dialog blocks inside this constructor at setVisible until the OK handler
    * hides it.
    */
   public GenerateGroupDialog( Frame parent )
   {
      super( parent, "Generate group to follow", true );
      getContentPane().setLayout( layout );
      originLabel = new JLabel( "Origin Station" );
      destinationLabel = new JLabel( "Destination Station" );
      originField = new JTextField();
      destinationField = new JTextField();
      okButton = new JButton( "OK" );
      okButton.addActionListener( this );
      getContentPane().add( originLabel );
      getContentPane().add( originField );
      getContentPane().add( destinationLabel );
      getContentPane().add( destinationField );
      getContentPane().add( okButton );
      pack();
      setVisible( true );
   }

   @Override
public void actionPerformed( ActionEvent event )
   {
      RunnerComponent runnerComponent;
      int  originIndex, destinationIndex;
      Trip trip;
      Group originStation;
      // parse data
      try
      {
         originIndex = Integer.parseInt( originField.getText() );
         destinationIndex = Integer.parseInt( destinationField.getText() );
      }
      catch( NumberFormatException exception )
      {
         return;
      }
      // Both numbers must lie between 1 and the station count and must differ. For example, with 5
      // stations, 3 and 3 or 0 and 2 are ignored just like non-numeric text.
      if( originIndex < 1 )
         return;
      if( originIndex > Simulator.runtime.stations.size() )
         return;
      if( destinationIndex < 1 )
         return;
      if( destinationIndex > Simulator.runtime.stations.size() )
         return;
      if( originIndex == destinationIndex )
         return;
      // Converted to the 0-based indices used by the stations list and Trip.
      originIndex--;
      destinationIndex--;
      // select origin station and activate pointer to destination station
      originStation = (Group)Simulator.runtime.stations.get( originIndex );
      // The trip is stamped with the current cycle and marked as followed before it joins the
      // origin's waiting trips.
      trip = new Trip( originIndex, destinationIndex, RunnerComponent.currentCycle );
      trip.followed = true;
      originStation.waitingTrips.add( trip );
      runnerComponent = Simulator.runtime;
      runnerComponent.showPointer = true;
      runnerComponent.cursor = null;
      runnerComponent.selectedIndex = originIndex;
      runnerComponent.targetIndex = destinationIndex;
      runnerComponent.repaint();
      setVisible( false );
   }
}

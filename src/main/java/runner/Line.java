package runner;

import java.awt.Graphics2D;
import java.util.ArrayList;

//class that handles lines
public final class Line{
	public ArrayList pieces = new ArrayList();
	public double length;
	public boolean closed = false;
	/**
	 * positionAt hands positions outside 0 to length to these neighbours, so they must be set
	 * whenever such positions are requested.
	 */
	Line previous;
	Line next;
	
	//adds a piece and increases the line's length
	private void addPiece(TrackPiece piece){
		pieces.add(piece);

		// length is kept equal to the sum of piece lengths only while pieces are added through
		// addPiece.
		length += ((TrackPiece)pieces.get(pieces.size()-1)).length;
	}
	
	//adds several pieces and increases the line's length
	public final void addPiece(TrackPiece[] pieceArray){
		for (int i=0;i<pieceArray.length;i++)
			addPiece(pieceArray[i]);
	}

	//gets the map position for a distance along the line, passing on to the neighbouring lines if outside it
	public final void positionAt(double positionInLine, general.Vector2 outVector){
		if (positionInLine < 0){
			// Negative positions are measured back from the end of the previous line. For example,
			// -3 on a previous line of length 50 becomes 47 there.
			previous.positionAt(positionInLine+previous.length, outVector);
			return;
		}
		
		if (positionInLine > length){
			next.positionAt(positionInLine-length, outVector);
			return;
		}

		//progress is the total distance through track pieces we're currently at
		double progress = 0;

		//loop through track pieces
		for (int i=0;i<pieces.size();i++){
			// A position exactly on a boundary belongs to the earlier piece, and position 0 goes
			// to the first piece.
			if ((progress + ((TrackPiece)pieces.get(i)).length) >= positionInLine){
				((TrackPiece)pieces.get(i)).positionAt(positionInLine-progress, outVector);
				return;
			}
			//we haven't found it yet, so add piece's length to progress
			progress += ((TrackPiece)pieces.get(i)).length;
		}
		
		//if we've got here, no piece contains the position
		System.out.println("Line: Eror: Illegal positionInLine value!");
	}

	//draw the line and all of its subcomponent pieces
	public final void drawAll(double offsetX, double offsetY, double scale, Graphics2D g){
		//redraw all the pieces on the map window
		for (int i=0;i<pieces.size();i++)
			((TrackPiece)pieces.get(i)).draw(offsetX, offsetY, scale, g);
	}

	//checks whether this line intersects a given map window
	final boolean intersects(double left, double top, double right, double bottom){
		// A line with no pieces never intersects.
		for (int i=0;i<pieces.size();i++){
			if (((TrackPiece)pieces.get(i)).intersects(left, top, right, bottom))
				return true;
		}
		
		return false;
	}
}

/*
 * Builds a small network without a window: eight nodes on a ring of one-way wires plus a one-way
 * chord, with one junction area and two stations whose entry and exit nodes lie on the ring. The
 * tests check the links and travel times between nodes, a node's occupancy bits, a full circular
 * queue, and routes that move in time around reserved cycles. build runs before each test and
 * resets the static Simulator settings and RunnerComponent.currentCycle that these classes share.
 */
package runner;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import general.Simulator;

// Ring of 8 nodes (wires of 14 cycles) with a chord n1->n5 (37 cycles); capacitor entry n0, exit n1;
// station g1 entry n2 exit n3, station g2 entry n6 exit n7.
public class NodeRouteTest {
	RunnerComponent rc;
	Node[] n = new Node[8];
	Station[] ring = new Station[8];
	Station chord;
	Group g1, g2;
	Area area;

	static Line line(double x0, double y0, double x1, double y1) {
		Line l = new Line();
		l.addPiece(new TrackPiece[] { new TrackPiece(x0, y0, x1, y1) });
		return l;
	}

	/**
	 * Adds a one-way wire from node a to node b. The runner holds the wire, a records it as an
	 * outgoing neighbor and b as an incoming one, and the wire holds both ends.
	 */
	Station wire(int a, int b) {
		double[] p = point(a), q = point(b);
		Station w = new Station(line(p[0], p[1], q[0], q[1]));
		rc.addWire(w);
		n[a].addNeighbor(w, n[b]);
		n[b].linkFrom(w, n[a]);
		w.attachNodes(n[a], n[b]);
		return w;
	}

	static double[] point(int i) {
		// Places node i on a circle of radius 100 at i × 45 degrees, so node 0 sits at (100, 0).
		return new double[] { 100 * Math.cos(i * Math.PI / 4), 100 * Math.sin(i * Math.PI / 4) };
	}

	@Before
	public void build() {
		System.setProperty("java.awt.headless", "true");
		Simulator.timeStep = 0.3; Simulator.speed = 18; Simulator.frameLength = 5.4;
		Simulator.halfWidth = 54; Simulator.cellCount = 20; Simulator.maxSteps = 10;
		rc = new RunnerComponent();
		Simulator.runtime = rc;
		RunnerComponent.currentCycle = 0;
		for (int i = 0; i < 8; i++) { n[i] = new Node(); rc.nodes.add(n[i]); }
		for (int i = 0; i < 8; i++) ring[i] = wire(i, (i + 1) % 8);
		chord = wire(1, 5);
		for (Station w : ring) w.bidirectional = false;
		chord.bidirectional = false;
		area = new Area(); area.entryNode = n[0]; n[0].role = 2; area.exitNode = n[1]; n[1].role = 5;
		area.position = new general.Vector2(); area.setAnchor(line(101, 0, 71.7, 70.7));
		g1 = new Group(); g1.entryNode = n[2]; n[2].role = 3; g1.exitNode = n[3]; n[3].role = 4;
		g1.position = new general.Vector2(); g1.setAnchor(line(0, 101, -70.7, 71.7));
		g2 = new Group(); g2.entryNode = n[6]; n[6].role = 3; g2.exitNode = n[7]; n[7].role = 4;
		g2.position = new general.Vector2(); g2.setAnchor(line(0, -101, 70.7, -71.7));
		rc.components.add(g1); rc.components.add(g2); rc.components.add(area);
		rc.stations.add(g1); rc.stations.add(g2); rc.junctions.add(area);
		for (Group g : new Group[] { g1, g2 }) {
			g.sinkAreas = new ArrayList(); g.sinkAreas.add(area); g.sourceArea = area; g.slotCounts = new int[100];
		}
		for (Node x : n) x.computeDistances();
		rc.resetState();
		rc.buildGraph();
		// Each node gets (1400 + 1000) / 64 + 1 = 38 longs, one bit per cycle and 2432 cycles in
		// all. The static length is set to match.
		for (Node x : n) { x.occupancy = new long[(1400 + 1000) / 64 + 1]; Node.occupancyLength = x.occupancy.length; }
		rc.routeFinder.initNodes();
		rc.routeFinder.sinkLegFinder.initNodes();
		RouteFinder.depthLimit = 63;
	}

	@Test
	public void linksDistancesAndPhases() {
		assertEquals(14, ring[0].length);
		assertEquals(37, chord.length);
		assertSame(n[2], n[1].nextA); assertSame(n[5], n[1].nextB);
		assertSame(n[4], n[5].previousA); assertSame(n[1], n[5].previousB);
		assertEquals(37, n[5].distances[1]);      // distances[x] = time from x to this node
		// From n5 back to n1 the path runs n5, n6, n7, n0, n1: four wires of 14, or 56.
		assertEquals(56, n[1].distances[5]);
		assertEquals(37, n[1].distanceTo(n[5]));
		assertEquals(0.0, n[0].position.distance(100, 0), 1e-9);
		assertEquals(3, n[0].branchAt(area.phase));   // capacitor entrance ends its own phase
		assertEquals(2, n[1].branchAt(area.phase));   // n1 takes the chord
		// The delay is the chord of 37 plus three ring wires of 14, 79 cycles in all.
		assertEquals(37 + 3 * 14, n[1].phaseDelays[n[1].phaseIndex(area.phase)]);
	}

	@Test
	public void occupancyRules() {
		Node x = n[4];
		x.occupy(100);
		assertEquals(1L, x.blockedTimes(100));
		// Bit k of blockedTimes(t) is set when cycle t + k is occupied. Cycle 100 is therefore bit
		// 10 seen from 90 and bit 63 seen from 37, while the word from 36 only reaches cycle 99.
		assertEquals(1L << 10, x.blockedTimes(90));
		assertEquals(1L << 63, x.blockedTimes(37));
		assertEquals(0L, x.blockedTimes(36));
		assertEquals(0L, x.blockedTimes(101));
		x.occupy(127); x.occupy(128); x.occupy(130);
		assertEquals(0b1011L, x.blockedTimes(127));
		x.release(128);
		assertEquals(0b1001L, x.blockedTimes(127));
		int ringCycles = Node.occupancyLength * 64;
		x.occupy(ringCycles + 5);                     // same bit as cycle 5
		assertEquals(1L, x.blockedTimes(5));
		RunnerComponent.currentCycle = 1000;
		x.occupy(999); x.occupy(1000);
		x.refresh();                                  // clears cycles 0..999, keeps 1000
		assertEquals(0L, x.blockedTimes(5) & 1);
		assertEquals(0L, x.blockedTimes(999) & 1);
		assertEquals(1L, x.blockedTimes(1000) & 1);
	}

	@Test
	public void fullQueueKeepsWhatItHolds() {
		general.CircularQueue queue = new general.CircularQueue(3);  // as the route search and the lines use it
		queue.enqueue(n[0]); queue.enqueue(n[1]); queue.enqueue(n[2]);
		assertEquals(2, queue.size());
		assertSame(n[0], queue.dequeue());
	}

	@Test
	public void findRouteAvoidsReservations() {
		Route r = rc.routeFinder.findRoute(g1, area, 100);
		assertNotNull(r);
		assertSame(n[3], r.nodes[0]); assertSame(n[0], r.nodes[r.length - 1]);
		// The route leaves n3 at cycle 100 and crosses five ring wires of 14 to reach n0 at 170.
		assertArrayEquals(new int[] { 100, 114, 128, 142, 156, 170 }, r.times);
		assertSame(area, r.firstLink);

		Route toStation = rc.routeFinder.findRoute(g1, g2, 100);
		assertNotNull(toStation);
		assertSame(g2, toStation.firstLink); assertSame(area, toStation.lastLink);
		new Vehicle(g1).setRoute(toStation);           // commit -> occupy every node at its time
		for (int i = 0; i < toStation.length; i++)
			assertEquals(1L, toStation.nodes[i].blockedTimes(toStation.times[i]) & 1);

		Route later = rc.routeFinder.findRoute(g1, area, 100);
		// Committing toStation reserved n3 at cycle 100, so the same request now starts one cycle
		// later and every time moves by one.
		assertArrayEquals(new int[] { 101, 115, 129, 143, 157, 171 }, later.times);

		for (int t = 500; t < 564; t++) n[3].occupy(t);
		// With n3 taken for all 64 cycles from 500, no start is found; freeing 530 lets the route
		// depart then.
		assertNull(rc.routeFinder.findRoute(g1, area, 500));
		n[3].release(530);
		assertEquals(530, rc.routeFinder.findRoute(g1, area, 500).times[0]);
	}

	@Test
	public void busyNodeDoesNotHideTheChordFromTheTightPass() {
		for (int t = 100; t < 200; t++) n[3].occupy(t);   // n4 is reached only through the busy n3
		int tight = RouteFinder.countTight;
		Route r = rc.routeFinder.findRoute(area, g2, 100);   // n1 -> chord -> n5 (also fed by n4) -> n6
		assertSame(n[5], r.nodes[1]);
		assertEquals(tight + 2, RouteFinder.countTight);    // both legs found below the 0.5 load
	}
}

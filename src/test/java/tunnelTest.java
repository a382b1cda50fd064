/*
 * Tests of the tunnel game's level grid, steering, flight physics, cylinder mapping and a live run
 * on screen. Each test builds its own tunnel and sets public fields such as width, mouseX, playerX
 * and playerDX before calling UpdateInput, UpdatePhysics or RenderWorld directly. The last test
 * starts the real sketch and reads the screen with a Robot, so it needs a display.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import processing.core.PApplet;
import processing.core.PVector;

public class tunnelTest {

	@Test
	public void levelIsAGridWithAboutOneObstacleInAHundredCells() {
		tunnel game = new tunnel();
		// A fixed seed keeps the obstacle count the same on every run, so the bounds below can't
		// fail by chance.
		game.randomSeed(1);
		game.setup();
		
		assertEquals(36, game.obstacle.length);
		int obstacles = 0;
		for(boolean[] column : game.obstacle) {
			assertEquals(2048, column.length);
			for(boolean cell : column)
				if(cell)
					++obstacles;
		}
		// 36 * 2048 cells, so about 737 obstacles
		assertTrue(obstacles > 600 && obstacles < 880, "obstacles: " + obstacles);
	}
	
	@Test
	public void steeringEasesTowardAGoalInWholeCellsAndIsCapped() {
		tunnel game = new tunnel();
		game.width = 768;
		game.mouseX = 420; // (420-384)/16 is 2 in whole cells, not 2.25
		game.UpdateInput();
		assertEquals(2, game.playerGoalX);
		// From a speed of 0, one call is expected to give 0.0075, which is 0.005 times the goal of
		// 2 times 0.75.
		assertEquals(0.005f * 2 * 0.75f, game.playerDX, 1e-6f);
		
		// A speed far past the cap, of either sign, is clamped to 16 or -16 by a single call.
		game.playerDX = 100;
		game.UpdateInput();
		assertEquals(16, game.playerDX);
		game.playerDX = -100;
		game.UpdateInput();
		assertEquals(-16, game.playerDX);
	}
	
	@Test
	public void flightWrapsXSpeedsUpToTheCapAndGoesDown() {
		tunnel game = new tunnel();
		game.playerX = 2;
		game.playerDX = -7;
		// Printed output is captured to check the speed line, and the finally block restores
		// System.out so a failing call can't leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			game.UpdatePhysics();
		} finally {
			System.setOut(out);
		}
		// 2 moved by -7 gives -5, and the expected 31 is -5 plus 36, a wrap over the 36 columns.
		assertEquals(31, game.playerX, 1e-4f);
		assertEquals(0.01f, game.playerDY);
		assertEquals(-64.01f, game.playerY, 1e-4f);
		assertTrue(printed.toString().contains("Speed = 0.01\n"), printed.toString());
		
		// At 0.33 the speed no longer rises.
		game.playerDY = 0.33f;
		game.UpdatePhysics();
		assertEquals(0.33f, game.playerDY);
	}
	
	@Test
	public void tunnelMapsTheGridOntoACylinderOfRadius32() {
		tunnel game = new tunnel();
		PVector point = new PVector(9, 2, 0);
		// Column 9 of 36 is a quarter turn: 2π times 9/36 is π/2.
		assertEquals(PApplet.HALF_PI, game.GetAngle(point), 1e-6f);
		
		PVector world = game.TransformPoint(point);
		assertEquals(0, world.x, 1e-4f);
		assertEquals(12, world.y, 1e-4f);
		assertEquals(32, world.z, 1e-4f);
		
		// An obstacle box is turned to the angle of its cell's column.
		float[] turned = new float[1];
		// Drawing calls are overridden to do nothing, so RenderWorld runs without a window, and
		// rotateY records the angle it gets.
		tunnel drawn = new tunnel() {
			public void stroke(int gray) {}
			public void line(float x1, float y1, float z1, float x2, float y2, float z2) {}
			public void pushMatrix() {}
			public void popMatrix() {}
			public void translate(float x, float y, float z) {}
			public void rotateY(float angle) { turned[0] = angle; }
			public void box(float size) {}
		};
		drawn.obstacle = new boolean[36][2048];
		drawn.obstacle[9][100] = true;
		drawn.RenderWorld();
		// The box is turned to its column's centre, 9.5, giving 2π times 9.5/36.
		assertEquals(2*PApplet.PI*9.5f/36, turned[0], 1e-5f);
	}
	
	// The real game under the display: started as a player starts it, and then again near
	// the end of the grid.
	@Test
	public void gameShowsTheShipAndFliesOnPastTheEndOfTheGrid() throws Exception {
		tunnel.main(new String[0]);
		Robot robot = new Robot();
		Rectangle screen = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
		int left = (screen.width - 768)/2;
		int top = (screen.height - 768)/2;
		
		// The camera follows the ship, so the ship stays at one place on the screen.
		BufferedImage shot;
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(500);
			shot = robot.createScreenCapture(screen);
		} while((shot.getRGB(left + 384, top + 514) & 0xffffff) != 0xffffff && System.currentTimeMillis() < end);
		assertEquals(0xffffff, shot.getRGB(left + 384, top + 514) & 0xffffff);
		
		// All around the 768 square sketch, the screen is #666666, with no stop button.
		int notWindowColor = 0;
		for(int y = 0; y < screen.height; ++y)
			for(int x = 0; x < screen.width; ++x)
				if((x < left || x >= left + 768 || y < top || y >= top + 768) && (shot.getRGB(x, y) & 0xffffff) != 0x666666)
					++notWindowColor;
		assertEquals(0, notWindowColor);
		
		// From -1984 on, the rows drawn 64 ahead pass row 2048 of the grid.
		tunnel game = new tunnel();
		game.playerY = -1980;
		PApplet.runSketch(new String[] { "tunnel" }, game);
		end = System.currentTimeMillis() + 60000;
		// Waiting for y to fall past -1990 makes the game run past -1984.
		while(game.playerY > -1990 && System.currentTimeMillis() < end)
			Thread.sleep(100);
		// noLoop stops the second sketch's draw loop once the check is over.
		game.noLoop();
		assertTrue(game.playerY <= -1990, "stopped at " + game.playerY);
	}
}

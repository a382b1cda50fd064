import processing.core.PApplet;
import processing.core.PVector;

public class tunnel extends PApplet {

	
	// Player info
	float playerX = 0;
	float playerY = -64;
	float playerDX = 0;
	float playerDY = 0;
	float playerGoalX = 0;
	
	// Constants
	final float WORLD_WIDTH = 36;
	final float PLAYER_SPEED_LIMIT_X = 16;
	final float PLAYER_SPEED_LIMIT_Y = 0.33f;
	
	// Level info
	boolean[][] obstacle;
	
	public void settings() {
		
		size(768, 768, P3D);
	}
	
	public void setup() {
		
		// The grid is indexed [column][row]: 36 columns around the tunnel and 2048 rows along it.
		obstacle = new boolean[(int)WORLD_WIDTH][2048];
		
		// Random obstacles
		for(int row = 0; row < 2048; ++row)
			for(int column = 0; column < WORLD_WIDTH; ++column)
				obstacle[column][row] = (random(1) < 0.01f);

	}
	
	public void draw() {
		
		// Player movement
		UpdateInput();
		UpdatePhysics();

		// Position camera behind player, in the world
		PVector playerPoint = new PVector();
		playerPoint.x = playerX;
		playerPoint.y = playerY;		
		playerPoint.z = 0;
		// Take the angle before TransformPoint, because TransformPoint overwrites x with a world
		// coordinate.
		float cameraAngle = GetAngle(playerPoint);
		PVector playerPos = TransformPoint(playerPoint);
	
		// The default near plane lies behind the ship, so bring it in to 8. The far plane still
		// reaches the rows 64 ahead.
		perspective(PI/3.0f, (float)width/height, 8, 1024);
		
		// Set the camera to "chase" mode!
		float cameraDistance = -4.0f;
		// The up vector points along the radius, so the view stays level with the tunnel wall
		// under the player.
		camera(playerPos.x + cameraDistance * cos(cameraAngle), playerPos.y + 32, playerPos.z + cameraDistance * sin(cameraAngle), 
		       0, playerPos.y - 512, 0, cos(cameraAngle), 0.0f, sin(cameraAngle));
		
		background(0xc0);
		
		RenderWorld();

		stroke(0);
		
		// Render player
		pushMatrix();

			// Reload the grid position, because TransformPoint above overwrote playerPos in place.
			playerPos.x = playerX;
			playerPos.y = playerY;		
			playerPos.z = 0;
			// GetAngle has to run before TransformPoint for the same reason as above.
			float shipAngle = GetAngle(playerPos);
			PVector shipPos = TransformPoint(playerPos);

			translate(shipPos.x, shipPos.y, shipPos.z);
			rotateY(-shipAngle);

			// Render player "ship"
			beginShape(TRIANGLES);
			vertex(0, 0, 2);
			vertex(0, -4, 0);
			vertex(0, 0,-2);
			endShape();
			
			// Render player shadow
			beginShape(QUADS);
			vertex(0, 0, 2);
			vertex(1, 0, 2);
			vertex(1, 0, -2);
			vertex(0, 0, -2);
			endShape();
			
		popMatrix();
	 }	
	

	public void UpdateInput() {
		// This is integer division, so the goal moves in whole cells. For example, mouseX 400 at
		// width 768 gives (400-384)/16 = 1.
		playerGoalX = (mouseX - width/2)/16;
		float diff = playerGoalX - playerDX;
		playerDX += 0.005f * diff;
		playerDX *= 0.75f; // Damping factor. This turns the "slippery" controls into "twitchy" controls.
		
		// Not faster than PLAYER_SPEED_LIMIT_X, or you'll overshoot the rows
		if(abs(playerDX) > PLAYER_SPEED_LIMIT_X)
			playerDX = playerDX/abs(playerDX)*PLAYER_SPEED_LIMIT_X; 
	}

	
	public void UpdatePhysics() {
		
		playerX += playerDX;
		// This wraps x into [0, 36). Adding WORLD_WIDTH first handles negative values: -5 becomes
		// 31. It is enough because a single step is at most 16.
		playerX = (playerX + WORLD_WIDTH) % WORLD_WIDTH;
		
		playerDY += 0.01f;
		print("Speed = " + playerDY + "\n");
		
		// Not faster than PLAYER_SPEED_LIMIT_Y, or you'll overshoot the rows
		if(playerDY > PLAYER_SPEED_LIMIT_Y)
			playerDY = PLAYER_SPEED_LIMIT_Y;
		
		// Forward motion makes playerY more negative, so visible rows are negative and the
		// obstacle lookup uses -row, wrapped around the 2048 rows of the grid.
		playerY -= playerDY;
			
	}
	
	
	public void RenderWorld() {

		stroke(127);		

		int viewDepth = 64;
		int cellSize = 1;
		
		// All the points we need to transform into world space. Preallocated for efficiency.
		PVector center = new PVector(); 
		PVector bottomLeft = new PVector(); 
		PVector bottomRight = new PVector();
		PVector topLeft = new PVector();
		PVector topRight = new PVector(); 
		
		// This draws from 64 rows ahead of the player to 8 rows behind.
		for(int row = (int)playerY - viewDepth; row < (int)playerY + 8; ++row) {
			for(int column = 0; column < WORLD_WIDTH; ++column) {
				
				// Get the four corners of the map cell, in pane space
				center.x = cellSize*(column + 0.5f);
				center.y = cellSize*(row);		
				center.z = 0;
				
				bottomLeft.x = cellSize*(column);
				bottomLeft.y = cellSize*(row);		
				bottomLeft.z = 0;
				
				bottomRight.x = cellSize*(column + 1);
				bottomRight.y = cellSize*(row);		
				bottomRight.z = 0;
				
				topLeft.x = cellSize*(column);
				topLeft.y = cellSize*(row + 1);		
				topLeft.z = 0;
				
				topRight.x = cellSize*(column + 1);
				topRight.y = cellSize*(row + 1);		
				topRight.z = 0;
				
				// Take the obstacle's angle before TransformPoint overwrites x with a world coordinate.
				float angle = GetAngle(center);
				
				// Transform them to world-space
				
				center = TransformPoint(center);
				bottomLeft = TransformPoint(bottomLeft);
				bottomRight = TransformPoint(bottomRight);
				topLeft = TransformPoint(topLeft);
				topRight = TransformPoint(topRight);
				
				// Render cell's contents
				if(obstacle[column][-row % 2048]) {
					
					pushMatrix();

						translate(center.x, center.y, center.z);
						rotateY(angle);
						translate(0.0f, 0.0f, 3.0f);
						box(6.0f);

					popMatrix();
						
					// Draw a crossed line [X] for every obstacle. The boundaries
					// will be rendered anyway, so we can save time here.
					// Use world-space coordinates for the lines
					line(bottomRight.x, bottomRight.y, bottomRight.z, topLeft.x, topLeft.y, topLeft.z);
					line(bottomLeft.x, bottomLeft.y, bottomLeft.z, topRight.x, topRight.y, topRight.z);
				}
				
				// Render the grid
				line(bottomLeft.x, bottomLeft.y, bottomLeft.z, bottomRight.x, bottomRight.y, bottomRight.z);
				line(bottomLeft.x, bottomLeft.y, bottomLeft.z, topLeft.x, topLeft.y, topLeft.z);
			}
		}
		
	}
	
	// This function transforms a point from the world coordinate system (the "pane" grid) to
	// the game's coordinate system (the screen)
	// NOTE: WE ARE MODIFYING THE INPUT VECTOR.
	public PVector TransformPoint(PVector point) {
		
		float radius = 32.0f;
	
		// One full grid width maps to one turn of the tunnel. For example, x = 9 gives PI/2, which
		// puts the point at (0, y*6, 32).
		float angle = 2.0f*PI*point.x/WORLD_WIDTH;
		point.x = radius * cos(angle);
		point.z = radius * sin(angle);
		point.y *= 6.0f; 
		
		return point;
		
	}
	
	// This function translates a point from the world coordinate system (the "pane" grid)
	// into an angle, for use in rotation
	public float GetAngle(PVector point) {
		
		return 2.0f*PI*point.x/WORLD_WIDTH;
	}
	
	static public void main(String args[]) {
		
		PApplet.main(new String[] { "--present", "--window-color=#666666", "--hide-stop", "tunnel" });
		
	}
	
  }

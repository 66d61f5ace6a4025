/*
 * Checks that TileMap.put keeps inside the map, that isSolid is false outside it, that cells are
 * stored row by row, and that reinit clears them.
 */
package com.galsaria.groundskeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TileMapTest {
	@Test
	public void putKeepsToTheMapAndCellsFollowTheRowMajorRules() {
		TileMap map=new TileMap();
		map.put(0, 10, 1, 5);
		assertTrue(map.isSolid(0, 10));
		assertFalse(map.isSolid(0, 9));
		// A put 4 wide from x=18 fills the row's end but does not wrap into row 1.
		map.put(18, 0, 4, 1);
		assertTrue(map.isSolid(19, 0));
		assertFalse(map.isSolid(0, 1));

		map.setTile(3, 2, TileMap.cTILE);
		assertEquals(TileMap.cTILE, map.getTile(3, 2));
		// Index 43 for cell (3,2) fits a row width of 20: 2*20+3.
		assertEquals(TileMap.cTILE, map.map[43]);
		assertFalse(map.isSolid(-1, 0));
		assertFalse(map.isSolid(0, TileMap.MAPHEIGHT+1));
		map.reinit();
		assertFalse(map.isSolid(3, 2));
	}
}

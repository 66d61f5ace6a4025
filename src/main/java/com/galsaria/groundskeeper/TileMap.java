/*
 * Fixed 20 by 11 grid of empty or solid cells, stored row-major in one array at index
 * y*MAPWIDTH+x. put stamps solid rectangles and isSolid answers collision queries.
 */
package com.galsaria.groundskeeper;

public class TileMap {
	public static final int MAPWIDTH=20,MAPHEIGHT=11;
	public static final int
	cEMPTY=0,
	cTILE=1;
	
	// one extra column and row, since isSolid accepts x==MAPWIDTH and y==MAPHEIGHT
	int map[]= new int[(MAPHEIGHT+1)*(MAPWIDTH+1)];
	
	int	sourceX=0,sourceY=0;

	
	public final void reinit()	{
		int i=MAPWIDTH*MAPHEIGHT;
		while (--i>=0) {
			map[i]=cEMPTY;
		}
	}
	
	public final void setTile(int x,int y,int tile) {
		map[(y*MAPWIDTH)+x]=tile;
	}
	
	public final int getTile(int x,int y) {
		return map[(y*MAPWIDTH)+x];
	}
	
	public final void put(int x,int y,int w,int h)	{
		// Each loop stops at the first out-of-range cell, so a negative x or y places nothing;
		// put(18,9,4,4) fills only columns 18-19 of rows 9-10.
		for (int i=x;i<x+w && i>=0 && i<MAPWIDTH;i++) {
			for (int j=y;j<y+h && j>=0 && j<MAPHEIGHT;j++) {
				map[(j*MAPWIDTH)+i]=cTILE;
			}
		}
	}
	
	public final boolean isSolid(int x,int y) {
		if ((x<0) || (y<0) || (x>MAPWIDTH) || (y>MAPHEIGHT)) return false;
		return (map[(y*MAPWIDTH)+x]==cTILE);
	}
	
	/**
	 * There is no bounds check, so callers must pass in-range coordinates.
	 */
	public final boolean isSolidShown(int x,int y) {
		return (map[(y*MAPWIDTH)+x]==cTILE);
	}
}

package com.misaren.wordhelp.boardscan;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.misaren.wordhelp.GameMode;
import com.misaren.wordhelp.WordsApplication;
import com.misaren.wordhelp.tables.CharSegmenter;
import com.misaren.wordhelp.tables.DefaultCharSegmenter;
import com.misaren.wordhelp.tables.PatternClassifier;
import com.misaren.wordhelp.dictionary.WordDictionary;
import com.misaren.wordhelp.util.ArrayUtils;

import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class BoardScanner extends Thread {
	public interface ResultListener {
		void onResult(boolean scanOK);
	}
	
	private Handler handler;
	
	private ResultListener listener;
	
	public char[][] board;
	
	public final char[] rackLetters = { '_', '_', '_', '_', '_', '_', '_' };
	
	public int[] tilePixels;
	
	public int tileWidth, tileHeight;
	
	private DefaultCharSegmenter shadedMatcher = new DefaultCharSegmenter();
	
	private PatternClassifier plainMatcher = new PatternClassifier();
	
	public int tileSize;
	
	public final int[] pendingCell = new int[2];
	
	public final ArrayList<int[]> savedTiles	= new ArrayList<int[]>();
	
	public final ArrayList<Integer> savedIndexes= new ArrayList<Integer>();
	
	public int savedTileHeight, savedCount;
	
	public boolean hasOverflow 					= false;
	
	public Bitmap bitmap;
	
	public PixelSnapshot snapshot;
	
	public GameMode boardType 					= GameMode.STANDARD;
	
	public boolean busy 					= false;
	
	public BoardScanner(Handler handler, ResultListener listener) {
		this.handler	= handler;
		this.listener 	= listener;
	}
	
	@Override
	public void run() {
		this.snapshot   = null;
		boolean res     = false;
		boolean scanned;
		try {
			scanned		= this.scanBoard();
		} catch (Exception e) {
			e.printStackTrace();
			scanned		= false;
		}
		this.busy		= false;
		if(scanned
				&& ArrayUtils.countChar(this.rackLetters, '5') <= 2
				&& ArrayUtils.countLetterInGrid(this.rackLetters, this.board, 'j', false) <= 1
				&& ArrayUtils.countLetterInGrid(this.rackLetters, this.board, 'm', false) <= 2) {
			res			= true;
		}
		final boolean finalRes = res;
		if(this.handler != null) {
			this.handler.post(
				new Runnable() {
					@Override
					public void run() {
						listener.onResult(finalRes);
					}
				}
			);
		} else this.listener.onResult(finalRes);
	}
	
	public boolean scanBoard() {
		int width           	        = bitmap.getWidth();
		int height          	        = bitmap.getHeight()-40;
		int rackRun;
		int scanWidth;
		int quickLimit;
		int boardWidth;
		int h;
		int[] p;
		int w;
		if(width > height) {
			height          	        += 20;
			int indy					= this.bitmap.getPixel(this.bitmap.getWidth()/2, this.bitmap.getHeight()-3);
			int rackLetterBottom		= height - ((indy >> 16 & 0xff) <= 15 && (indy >> 8 & 0xff) <= 15 && (indy & 0xff) <= 15 ? 35 : 0) - 30;
			boolean gamePackageQuickMode= WordsApplication.gamePackageInstalled || this.hasColoredBorder();
			int quarter					= width / 4;
			height						+= 40;
			if (quarter <= height / 3 && !gamePackageQuickMode) {
				//WideScreen.
				w				        = (int)(width * 0.69);
				int sx			        = width-w;
				h						= adjustRowBottom(sx, sx+w, rackLetterBottom, 45);
				p						= new int[w*h];
				this.bitmap.getPixels(p, 0, w, sx, 45, w, h);
				rackRun					= Math.max(w / 20, 30);
				this.snapshot			= new PixelSnapshot(sx, 45, w, h, w, this.tileSize, p);
				scanWidth				= w;
				quickLimit				= Integer.MAX_VALUE;
				boardWidth				= scanWidth;
			} else {
				int sx;
				if(gamePackageQuickMode) {
					float fw			= width;
					sx			        = (int)(0.035F*fw);
					w			        = (int)(0.75F*fw);
					boardWidth	        = (int)(0.615F*fw);
					quickLimit			= (int)(fw*0.18F);
					scanWidth			= (int)(w*0.93F);
				} else {
					float fw			= width;
					sx			        = (int)(0.26F*fw);
					boardWidth	        = (int)(fw*0.485F);
					scanWidth			= (int)(boardWidth*0.93F);
					quickLimit			= Integer.MAX_VALUE;
					w					= boardWidth;
				}
				h						= this.adjustRowBottom(sx, sx+w, rackLetterBottom, 45);
				p						= new int[w*h];
				this.bitmap.getPixels(p, 0, w, sx, 45, w, h);
				rackRun				    = Math.max(w / 20, 30);
				this.snapshot			= new PixelSnapshot(sx, 45, w, h, boardWidth, this.tileSize, p);
			}
		} else {
			//Portrait screen.
			height						+= 25;
			h							= this.adjustRowBottom(0, width, height, 15);
			p							= new int[width*h];
			this.bitmap.getPixels(p, 0, width, 0, 15, width, h);
			rackRun			            = Math.max(width / 12, 30);
			this.snapshot				= new PixelSnapshot(0, 15, width, h, width, this.tileSize, p);
			w							= width;
			scanWidth					= w;
			boardWidth					= scanWidth;
			quickLimit					= Integer.MAX_VALUE;
		}
		int tileSize1   	            = Math.max(w / 20, 30);
		int minGap       		        = h/40;
		this.bitmap.recycle();
		this.bitmap                     = null;
		
		//Find the rack, don't look more than two thirds up the screen
		int limit                       = h/3;
		float boardW					= w;
		int minStart					= (int)(0.26F*boardW);
		boolean found                   = false;
		int rackX						= 0;
		int rackBottom					= 0;
		int rackWidth					= 0;
		int rackHeight					= 0;
		for(int y = h-1; y >= limit; y-=3) {
			int[] rack					= findRack(p, scanWidth, y, w, minStart, rackRun, tileSize1);
			if(rack == null)
				continue;
			int[] rack2					= findRack(p, rack[0]-1, y-1, w, minStart, rackRun, tileSize1);
			if(rack2 == null || rack2[0] >= rack[0]-10)
				rack2					= rack;
			rackX						= rack2[0];
			rackBottom					= rack2[1];
			rackWidth					= rack2[2];
			rackHeight					= rack2[3];
			found						= true;
			break;
		}
		
		if(!found) {
			Log.e("KUCK","false because rack not found");
			return false;
		}
		
		//Extend the rack downwards
		for (int y = rackBottom+1; y < h; y++) {
			boolean in = false;
			for (int x = rackX; x < rackX+rackWidth; x++) {
				if(BoardScanner.isBoardLetterTile(p[y*w+x])) {
					rackBottom++;
					rackHeight++;
					in = true;
					break;
				}
			}
			if (!in) {
				break;
			}
		}
		//Extend the rack upwards
		for (int y = rackBottom-rackHeight-1; y > limit; y--) {
			boolean in = false;
			for (int x = rackX; x < rackX+rackWidth; x++) {
				if(BoardScanner.isBoardLetterTile(p[y*w+x])) {
					rackHeight++;
					in = true;
					break;
				}
			}
			if (!in) {
				break;
			}
		}
		//Look for blue pixels below the rack to decide which matcher to use
		int probeX                      = w/5;
		int start						= rackBottom+1;
		int hits						= 0;
		int misses						= 0;
		boolean shaded          		= false;
		for(int y = start; y < h; y++) {
			if(BoardScanner.isBlueTile(p[y*w+probeX])) {
				misses					= 0;
				if(++hits >= 3) {
					shaded				= true;
					break;
				}
			} else {
				misses++;
				if(misses > 1) {
					hits				= 0;
					misses				= 0;
				}
			}
		}
		if(shaded) {
			probeX						-= 2;
			shaded						= false;
			hits						= 0;
			for(int y = start; y < h; y++) {
				if(BoardScanner.isBlueTile(p[y*w+probeX])) {
					hits++;
					if(hits >= 3) {
						shaded			= true;
						break;
					}
				} else {
					misses++;
					if(misses <= 1)
						continue;
					hits				= 0;
				}
				misses					= 0;
			}
		}
		
		CharSegmenter tinyLetters       = shaded ? this.shadedMatcher : this.plainMatcher;
		int rackTop                     = rackBottom-rackHeight;
		//Extend the rack to the left
		for (int x = rackX-1; x > 0; x--) {
			boolean in = false;
			for (int y = rackTop; y < rackBottom; y+=3) {
				if(isMarkedTile(p[y*w+x])) {
					rackX--;
					rackWidth++;
					in = true;
					break;
				}
			}
			if (!in) {
				break;
			}
		}
		//Extend the rack to the right
		for (int x = rackX+rackWidth+1; x < w; x++) {
			boolean in = false;
			for (int y = rackTop; y < rackBottom; y+=3) {
				if(BoardScanner.isLetterTile(p[y*w+x]) &&
				BoardScanner.isLetterTile(p[(y+1)*w+x]) &&
				BoardScanner.isLetterTile(p[(y+3)*w+x])) {
					rackWidth++;
					in = true;
					break;
				}
			}
			if (!in) {
				break;
			}
		}
		float rackW						= rackWidth;
		float tileWid                   = rackW / (int)(rackW / rackHeight + 0.3F);
		
		//Find top of board
		boolean topFound                = false;
		int boardTop                    = 0;
		int count                       = 0;
		for(int y = rackTop-2; y > 0 && !topFound; y--) {
			int next;
			for(int x = 0; x < scanWidth && !topFound; x = next+1) {
				int row					= y*w;
				next					= x;
				if(BoardScanner.isMarkedTile(p[row+x])) {
					int end				= x;
					while(end < x+8 && BoardScanner.isMarkedTile(p[row+end]))
						end++;
					if(end < x+8) {
						next			= end;
					} else {
						//Follow the marked column upwards
						for(int yy = y-1; yy > 0; yy--) {
							int upRow	= yy*w;
							if(!BoardScanner.isMarkedTile(p[upRow+x])) {
								boardTop = 0;
								break;
							}
							if(boardTop == 0) {
								boardTop = y;
								count	= 1;
							}
							count++;
							if(count >= 7) {
								int cx	= x;
								while(cx <= x+6 && BoardScanner.isMarkedTile(p[upRow+cx]))
									cx++;
								if(cx > x+6) {
									topFound = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		
		int boardTopEdge                = boardTop+1;
		//Find left edge of board
		int leftSearch                  = (int)(0.4F*boardW);
		int rowLimit                    = rackTop-15;
		int minRow                      = Math.min(rowLimit, boardTopEdge);
		boolean leftFound               = false;
		int boardLeft                   = 0;
		int leftRun                     = 0;
		for(int x = 0; x < leftSearch && !leftFound; x++) {
			boardLeft					= 0;
			for(int y = limit; y < minRow && !leftFound; y++) {
				if(BoardScanner.isLetterTile(p[y*w+x])) {
					if(boardLeft == 0) {
						boardLeft		= x;
						leftRun			= 0;
					}
					if(++leftRun <= 6)
						continue;
				} else if(leftRun <= 6) {
					boardLeft			= 0;
					continue;
				}
				leftFound				= true;
				break;
			}
		}
		if(--boardLeft < 0)
			boardLeft					= 0;
		if(boardLeft > quickLimit)
			boardWidth					= w;
		
		//Find right edge of board
		int minRight					= Math.min(boardWidth-boardWidth/6-5, boardWidth-boardLeft-boardWidth/40);
		boolean rightFound				= false;
		int boardRight					= 0;
		int rightRun					= 0;
		for(int x = boardWidth-1; x > minRight && !rightFound; x--) {
			boardRight					= 0;
			for(int y = limit; y < rowLimit && !rightFound; y++) {
				if(BoardScanner.isLetterTile(p[y*w+x])) {
					if(boardRight == 0) {
						boardRight		= x;
						rightRun		= 0;
					}
					if(++rightRun > 6)
						rightFound		= true;
				} else if(rightRun <= 6) {
					boardRight			= 0;
				} else {
					rightFound			= true;
				}
				if(rightFound) {
					//Confirm with a second run further down the same column
					y					+= h/20;
					rightRun			= 0;
					rightFound			= false;
					for(; y < rowLimit; y++) {
						if(BoardScanner.isLetterTile(p[y*w+x])) {
							if(boardRight == 0) {
								boardRight = x;
								rightRun = 0;
							}
							if(++rightRun > 6) {
								rightFound = true;
								break;
							}
						} else {
							if(rightRun > 6) {
								rightFound = true;
								break;
							}
							boardRight	= 0;
						}
					}
					if(!rightFound) {
						//Otherwise confirm above the search area
						rightRun		= 0;
						for(int yy = limit-1; yy > h/5; yy--) {
							if(BoardScanner.isLetterTile(p[yy*w+x])) {
								if(boardRight == 0) {
									boardRight = x;
									rightRun = 0;
								}
								if(++rightRun <= 6)
									continue;
							} else if(rightRun <= 6) {
								boardRight = 0;
								continue;
							}
							rightFound	= true;
							break;
						}
					}
				}
			}
		}
		int boardRightEdge				= boardRight+1;
		if(boardRightEdge > boardWidth)
			boardRightEdge				= boardWidth;
		int boardSpan					= boardRightEdge-boardLeft;
		int firstRow					= boardTopEdge-boardSpan;
		if(firstRow < 0)
			firstRow					= 0;
		//Find the first row of the board
		int boardTopRow					= firstRow;
		boolean topRowFound				= false;
		for(int y = firstRow; y < boardTopEdge; y++) {
			int letterCols				= 0;
			for(int x = boardLeft; x < boardRightEdge; x++) {
				if(!BoardScanner.isLetterTile(p[(y+1)*w+x]))
					continue;
				letterCols++;
				for(int k = 0; k < minGap; k++) {
					if(!BoardScanner.isLetterTile(p[(y+k)*w+x])) {
						letterCols--;
						break;
					}
				}
				if(letterCols > 4) {
					topRowFound			= true;
					break;
				}
			}
			if(topRowFound)
				break;
			boardTopRow++;
		}
		int boardHeight					= boardTopEdge-boardTopRow;
		if(!topFound || !leftFound || !rightFound) {
			Log.e("KUCK","false because board not found");
			return false;
		}
		int rackTileWidth				= (int)tileWid;
		int rackTileHeight				= rackBottom-rackTop;
		if(rackTileHeight < 5 || rackTileHeight > 500 || rackTileWidth < 5 || rackTileWidth > 3500) {
			Log.e("KUCK","false because of bad rack tile size");
			return false;
		}
		try {
			boolean[][] cropped         = new boolean[rackTileHeight][rackTileWidth];
			int minFill                 = rackTileWidth * rackTileHeight / 30;
			int midRow					= (rackBottom-rackTileHeight/2)*w;
			int tx						= rackX;
			for (int slot = 0; slot < 7; slot++) {
				int empty               = 0;
				while(!(
						BoardScanner.isLetterTile(p[midRow+tx]) &&
						BoardScanner.isLetterTile(p[midRow+tx+1]) &&
						BoardScanner.isLetterTile(p[midRow+(rackTileWidth/2+tx)]) &&
						BoardScanner.isLetterTile(p[midRow+(tx+3)]))) {
					if (p[midRow+tx] == -1) {
						empty++;
					}
					tx++;
				}
				if(empty > 6 && w > h && tx > w/2) {
					break; //Reached empty spot
				}
				int end                 = tx+rackTileWidth;
				if(end > w+rackX)
					break;
				int filled				= 0;
				for (int y = rackTop; y < rackBottom; y++) {
					for (int x = tx; x < end; x++) {
						if(isRackTileColor(p[y*w+x])) {
							cropped[y-rackTop][x-tx] = true;
							filled++;
						} else {
							cropped[y-rackTop][x-tx] = false;
						}
					}
				}
				if(filled >= minFill) {
					rackLetters[slot] = tinyLetters.recognize(cropped);
				} else {
					//Check surroundings of the spot.
					int marginY			= rackTileHeight/4;
					int marginX			= (int)(tileWid/4.0F);
					boolean hasColor    = false;
					for (int y = rackTop+marginY; y < rackBottom-marginY; y++) {
						for(int x = tx+marginX; x < end-marginX; x++) {
							if (isGoldTile(p[y*w+x],147)) {
								hasColor = true;
								break;
							}
						}
					}
					if(hasColor) {
						rackLetters[slot] = '5';
					} else {
						//Empty tile
						rackLetters[slot] = '_';
					}
				}
				tx               		= end;
			}
			this.pendingCell[0]			= -1;
			this.boardType					= detectLayout(boardLeft, boardTopRow, boardRightEdge, boardTopEdge, p, w);
			int size                    = this.boardType.size;
			char[][] letters            = new char[size][size];
			float cells					= size;
			float boardCellWidth        = boardSpan/cells;
			float boardCellHeight       = boardHeight/cells;
			boolean uncertain			= false;
			for(int row = 0; row < size; row++) {
				int top					= (int)(row*boardCellHeight)+boardTopRow+2;
				int bottom				= (int)((row+1)*boardCellHeight)+boardTopRow-1;
				if(bottom > boardTopEdge) {
					if(bottom > boardTopEdge+(bottom-top)/6) {
						this.hasOverflow= true;
					}
					bottom				= boardTopEdge;
				}
				int ch					= bottom-top;
				int quarter				= ch/4;
				int probeTop			= top+quarter;
				int probeBottom;
				if(row == size - 1) {
					probeBottom			= bottom;
				} else {
					probeBottom			= top+quarter*3;
				}
				for (int col = 0; col < size; col++) {
					//Premium square colour decides the occupied threshold
					int level			= this.boardType.layout[row][col] == '\u0004' ? 161 : 147;
					int left			= (int)(col*boardCellWidth)+boardLeft+2;
					int right			= (int)((col+1)*boardCellWidth)+boardLeft-2;
					int cw				= right-left;
					if(cw < 5 || cw > 500 || ch < 5 || ch > 500) {
						Log.e("KUCK","false because of bad board tile size");
						return false;
					}
					int target			= (int)((float)((probeBottom-probeTop)*cw) * (shaded ? 0.31F : 0.2F));
					boolean tileOcc     = false;
					int occHits         = 0;
					for (int ty = probeTop; ty < probeBottom && !tileOcc; ty++) {
						for (int x = left; x < right; x++) {
							if (BoardScanner.isGoldTile(p[ty*w+x], level)) {
								occHits++;
								if (occHits >= target) { //Limit that is considered "occupied"
									tileOcc = true;
									break;
								}
							}
						}
					}
					if (tileOcc) {
						if(this.hasOverflow) {
							this.savedCount++;
							int[] saveTile	= new int[ch*cw];
							for(int ty = top, yyy = 0; ty < bottom; ty++, yyy++) {
								for(int x = left, xxx = 0; x < right; x++, xxx++) {
									saveTile[yyy*cw+xxx] = p[ty*w+x];
								}
							}
							this.savedTileHeight	= ch;
							this.savedTiles.add(saveTile);
							this.savedIndexes.add(col);
						}
						boolean[][] cell	= new boolean[ch][cw];
						for (int ty = top; ty < bottom; ty++) {
							for (int x = left; x < right; x++)
								cell[ty-top][x-left] = isLightTile(p[ty*w+x]);
						}
						//Clear the score marker in the lower right quarter of the cell
						int midY		= ch/2+top;
						int midX		= cw/2+left;
						int minX		= Integer.MAX_VALUE;
						int minY		= Integer.MAX_VALUE;
						for(int ty = bottom-1; ty >= midY; ty--) {
							for(int x = right-1; x >= midX; x--) {
								int idx	= ty*w+x;
								if(matchesTileColor(p[idx], shaded)) {
									if(x < minX)
										minX = x;
									if(ty < minY)
										minY = ty;
									int cy	= ty-top;
									int cx	= x-left;
									cell[cy][cx] = false;
									int above = (ty-1)*w+x;
									if(BoardScanner.isLowGreenTile(p[above]))
										cell[cy-1][cx] = false;
									idx--;
									if(BoardScanner.isLowGreenTile(p[idx]))
										cell[cy][cx-1] = false;
									above--;
									if(BoardScanner.isLowGreenTile(p[above]))
										cell[cy-1][cx-1] = false;
								}
							}
						}
						int trix		= tinyLetters.recognize(cell);
						if(!CharSegmenter.found) {
							trix		-= 32;
							trix		= (char)trix;
						}
						letters[row][col]	= (char)trix;
						if (minX < Integer.MAX_VALUE) {
							if(w > 320) {
								char t2 = Character.toLowerCase((char)trix);
								if(t2 != 'r' && t2 != 'x') {
									if(t2 != 'o' && t2 != 'c') {
										if (left + CharSegmenter.maxX - minX >= CharSegmenter.width / 5 &&
												CharSegmenter.maxY + top - minY >= CharSegmenter.height / 5) {
											uncertain = true;
										}
									} else if (left + CharSegmenter.maxX - minX >= CharSegmenter.width / 6 &&
											CharSegmenter.maxY + top - minY >= CharSegmenter.height / 6) {
										uncertain = true;
									}
								}
							} else {
								uncertain	= true;
							}
							this.pendingCell[0] = row;
							this.pendingCell[1] = col;
						}
					} else {
						letters[row][col]	= '_';
					}
				}
			}
			this.board                      = letters;
			if(this.pendingCell[0]>=0) {
				ArrayList<Character> cands 	= candidateLetters();
				if(cands.size() == 1) {
					letters[this.pendingCell[0]][this.pendingCell[1]] = cands.get(0);
					this.pendingCell[0] 	= -1;
				} else if(cands.size() > 1) { 
					char current = letters[this.pendingCell[0]][this.pendingCell[1]];
					boolean contained		= false;
					for(char candidate : cands) {
						if(candidate == current) {
							contained  		= true;
							break;
						}
					}
					if(contained && !uncertain) {
						this.pendingCell[0] = -1;
					} else if(!contained){
						letters[this.pendingCell[0]][this.pendingCell[1]] =
								cands.get(0);
					}
				}
			}
			if(this.pendingCell[0]>=0) {
				int top 					= boardTopRow+(int)(boardCellHeight*this.pendingCell[0])+1;
				int bottom 					= boardTopRow+(int)(boardCellHeight*(this.pendingCell[0]+1))-1;
				int left 					= boardLeft+(int)(this.pendingCell[1]*boardCellWidth)+1;
				int right 					= boardLeft+(int)((this.pendingCell[1]+1)*boardCellWidth)-1;
				int th            			= bottom-top;
				int tw            			= right-left;
				this.tilePixels        		= new int[th*tw];
				for(int ty = top, yyy = 0; ty < bottom; ty++, yyy++) {
					for(int x = left, xxx = 0; x < right; x++, xxx++) {
						this.tilePixels[yyy*tw+xxx] = p[ty*w+x];
					}
				}
				this.tileWidth      		= tw;
				this.tileHeight             = th;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Looks for a reddish run in row y followed by a highlighted column above it.
	 * @return {start x, top y, run length, column height} or null.
	 */
	private int[] findRack(int[] p, int scanWidth, int y, int width, int minStart, int longRun, int minRun) {
		int start       				= 0;
		int run         				= 0;
		for(int x = 0; x < scanWidth; x++) {
			if(BoardScanner.isReddishTile(p[y*width+x])) {
				if(start == 0) {
					start				= x;
					run					= 0;
				}
				run++;
			} else {
				if(start > minStart && run > minRun || run > longRun) {
					int needed			= run*4/5;
					int cx				= run/2+start;
					int top				= 0;
					int n				= 0;
					for(int yy = y; yy > 0 && BoardScanner.isHighlightColor(p[yy*width+cx]); yy--) {
						if(top == 0) {
							top			= yy;
							n			= 0;
						}
						n++;
						if(n >= needed)
							return new int[]{start, top, run, n};
					}
				}
				start					= 0;
				run						= 0;
			}
		}
		return null;
	}
	
	private GameMode detectLayout(int xLeft, int y, int xRight, int yy, int[] p, int width) {
		int l               = yy-y;
		int near			= l/22;
		int far				= l/16;
		if(xRight-xLeft > 30 && l > 30) {
			for(int c = 0; c < 4; c++) {
				boolean upper	= c < 2;
				boolean leftSide= c % 2 == 0;
				int row			= upper ? y+near : yy-near;
				int w			= 0;
				for(int d = 4; d < 8; d++) {
					if(isOpenTileBorder(p[row*width+(leftSide ? xLeft+d : xRight-d)]))
						w++;
				}
				if(w >= 2)
					return detectLayoutVariant(xLeft, y, xRight, yy, p, width);
				row				= upper ? y+far : yy-far;
				w				= 0;
				for(int d = 4; d < 8; d++) {
					if(isOpenTileBorder(p[row*width+(leftSide ? xLeft+d : xRight-d)]))
						w++;
				}
				if(w >= 2)
					return detectLayoutVariant(xLeft, y, xRight, yy, p, width);
			}
		}
		return GameMode.STANDARD;
	}
	
	private GameMode detectLayoutVariant(int xLeft, int y, int xRight, int yy, int[] p, int width) {
		int l               = yy-y;
		int offset			= 2*l/11;
		int near			= l/22+offset;
		int far				= l/16+offset;
		for(int c = 0; c < 4; c++) {
			boolean upper	= c < 2;
			boolean leftSide= c % 2 == 0;
			int row			= upper ? y+near : yy-near;
			int w			= 0;
			for(int d = offset+4; d < offset+8; d++) {
				if(isOpenTileBorder(p[row*width+(leftSide ? xLeft+d : xRight-d)]))
					w++;
			}
			if(w >= 2)
				return GameMode.FACEBOOK_MESSENGER;
			row				= upper ? y+far : yy-far;
			w				= 0;
			for(int d = offset+4; d < offset+8; d++) {
				if(isOpenTileBorder(p[row*width+(leftSide ? xLeft+d : xRight-d)]))
					w++;
			}
			if(w >= 2)
				return GameMode.FACEBOOK_MESSENGER;
		}
		return GameMode.QUICK;
	}
	
	private boolean hasColoredBorder() {
		for(int y = 40; y < 50; y++) {
			int pixel			= this.bitmap.getPixel(4, y);
			int g				= pixel >> 8 & 0xff;
			if(Math.abs((pixel >> 16 & 0xff) - g) > 5 || Math.abs(g - (pixel & 0xff)) > 5)
				return true;
		}
		return false;
	}
	
	/**
	 * Moves the bottom limit up past the dark area below it, sampled in a 100 pixel wide strip.
	 */
	private int adjustRowBottom(int xl, int xr, int y, int slot) {
		int centre  				= (xr + xl) / 2;
		int x   				= centre - 50;
		int right  				= centre + 50;
		if(x > xl && right < xr) {
			int span			= right - x;
			int[] p          	= new int[span*60];
			this.bitmap.getPixels(p, 0, span, x, y - 60 + slot, span, 60);
			int second			= 59;
			int lowest			= 59;
			for(int stripX = 0; stripX < span; stripX += 5) {
				int darkTop		= 59;
				for(int stripY = 59; stripY >= 0; stripY--) {
					int pixel       = p[stripY*span+stripX];
					int blue        = pixel & 0xff;
					if(blue >= 120 || (pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + blue >= 130)
						break; //Not black
					darkTop		= stripY;
				}
				if(darkTop < lowest) {
					second		= lowest;
					lowest		= darkTop;
				} else if(darkTop < second) {
					second		= darkTop;
				}
			}
			y					-= 59 - second;
		}
		return y;
	}
	
	/**
	 * Checks if the pixel has the colour of a rack letter.
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	private static boolean isRackTileColor(int pixel) {
	        int r       			= (pixel >> 16 & 0xff);
	        int g       			= (pixel >> 8 & 0xff);
	        int b       			= (pixel & 0xff);
	        int max     			= Math.max(Math.max(r, g), b);
	        int min     			= Math.min(Math.min(r, g), b);
	        if(max < 25)
	                return false;
	        if(b == max)
	                return false;
	        float chroma 			= max-min;
	        boolean red				= false;
	        if(r == max) {
	                if((g-b)/chroma < 1.0F && chroma/max > 0.15){
	                        red     = true;
	                }
	        } else {
	                float h         = (b-r)/chroma + 2.0F;
	                if(h < 3.0F && h >= 2.0F && chroma/max > 0.15) {
	                        red     = true;
	                }
	        }
	        if(red)
	                return g + r + b < 320 && r < 175;
	        return false;
	}
	
	/**
	 * Checks if the pixel is within highlight color range.  
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel is highlighted, else false.
	 */
	private static boolean isHighlightColor(int pixel) {
	        int r       			= (pixel >> 16 & 0xff);
	        int g       			= (pixel >> 8 & 0xff);
	        int b       			= (pixel & 0xff);
	        int max     			= Math.max(Math.max(r, g), b);
	        int min     			= Math.min(Math.min(r, g), b);
	        if(max != b && max >= 25) {
	        	float chroma 		= max-min;
	        	if(r == max) {
	        		float s			= (g-b)/chroma;
	        		return s < 1.0F && s > -0.33F && chroma/max > 0.15F;
	        	}
	        	if(g == max) {
	        		float h         = (b-r)/chroma + 2.0F;
	        		return h < 3.0F && h >= 2.0F && chroma/max > 0.15F;
	        	}
	        	return false;
	        }
	        return false;
	}
	
	/**
	 * Checks if the pixel has a green or red-yellow hue with enough green.
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	private static boolean isMarkedTile(int pixel) {
		if(pixel == -1077904 || pixel == -551558)
			return false;
		int r       			= (pixel >> 16 & 0xff);
		int g       			= (pixel >> 8 & 0xff);
		int b       			= (pixel & 0xff);
		int max     			= Math.max(Math.max(r, g), b);
		int min     			= Math.min(Math.min(r, g), b);
		if(max != b && g >= 100 && max >= 38) {
			float chroma 		= max-min;
			if(r == max) {
				if((g - b)/chroma < 1.0F)
					return chroma/max > 0.15;
			} else if(g == max) {
				float h = (b - r)/chroma + 2.0F;
				if(h < 3.0F && h >= 2.0F)
					return chroma/max > 0.15;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Checks if the pixel belongs to a letter tile.  
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	private static boolean isLetterTile(int pixel) {
		int r       			= (pixel >> 16 & 0xff);
		int g       			= (pixel >> 8 & 0xff);
		int b       			= (pixel & 0xff);
		if(r >= 227 && r <= 247 && g >= 140 && g <= 175 && b >= 112 && b <= 203)
			return false;
		int max     			= Math.max(Math.max(r, g), b);
		int min     			= Math.min(Math.min(r, g), b);
		if(b == max) return false;  //Filter out blue
		if(max < 38) return false;
		float chroma 			= max-min;
		if(r == max) {
			if((g - b)/chroma < 1.0F)
				return chroma/max > 0.15;
		} else if(g == max) {
			float h = (b - r)/chroma + 2.0F;
			if(h < 3.0F && h >= 2.0F)
				return chroma/max > 0.15;
		}
		return false;
	}
	
	/**
	 * Checks if the pixel is a bright reddish or yellow colour.
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	private static boolean isReddishTile(int pixel) {
		int r       			= (pixel >> 16 & 0xff);
		int g       			= (pixel >> 8 & 0xff);
		int b       			= (pixel & 0xff);
		int max     			= Math.max(Math.max(r, g), b);
		int min     			= Math.min(Math.min(r, g), b);
		if(b == max)
			return false;
		if(max >= 70 && r - b >= 40) {
			float chroma 		= max-min;
			if(r == max) {
				if((g - b)/chroma < 1.0F)
					return chroma/max > 0.15;
			} else if(g == max) {
				float h = (b - r)/chroma + 2.0F;
				if(h < 3.0F && h >= 2.0F)
					return chroma/max > 0.15;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Checks if the pixel is light or dark enough to be part of a letter.
	 * @param pixel 	Pixel to check.
	 * @return true 	If pixel matches, else false.
	 */
	public static boolean isLightTile(int pixel) {
		int r   				= (pixel >> 16 & 0xff);
		int b   				= (pixel & 0xff);
		int sum     			= (pixel >> 8 & 0xff)+r+b;
		return  (sum>670 && b<r+20) || (sum< 320 && r < 175);
	}
	
	
	/**
	 * Checks if the pixel is of a shaded tile color 
	 * @param pixel		Pixel to check.
	 * @param level		Green level the pixel has to exceed.
	 * @return			true if pixel matches, else false
	 */
	private static boolean isGoldTile(int pixel,int level) {
		int r = (pixel >> 16 & 0xff), g = (pixel >> 8 & 0xff), b = (pixel & 0xff);
	    if(r>g && r>b && g > level && r > b+100) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Checks if the pixel is within tile color range.  
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	private static boolean isBoardLetterTile(int pixel) {
		if(pixel == -1077904 || pixel == -551558)
			return false;
		int r           		= (pixel >> 16 & 0xff);
		int g           		= (pixel >> 8 & 0xff);
		int b           		= (pixel & 0xff);
		int max         		= Math.max(Math.max(r, g), b);
		int min         		= Math.min(Math.min(r, g), b);
		if(b == max)
			return false;
		if(max < 38)
			return false;
		float chroma    		= max-min;
		if(r == max && b < 150) {
		        float diff      = (g - b)/chroma;
		        float c			= chroma/max;
		        if(max < 210 && c < 0.45F) return false; //Filter out dim
		        if(diff < 1.0F && diff > 0.15F)
		                return c > 0.15;
		} else if(g == max) {
		        float h         = (b - r)/chroma + 2.0F;
		        float c			= chroma/max;
		        if(max < 210 && c < 0.45F) return false; //Filter out dim
		        if(h < 3.0F && h >= 2.0F)
		                return c > 0.15;
		}
		return false;
	}
	
	
	/**
	 * Checks the pixel with one of two tile colour tests.
	 * @param pixel		Pixel to check.
	 * @param orange	True to check with isOrangeTile, else with isRedTile.
	 * @return			True if pixel matches, else false.
	 */
	public static boolean matchesTileColor(int pixel,boolean orange) {
		return orange ? BoardScanner.isOrangeTile(pixel) : BoardScanner.isRedTile(pixel);
	}
	
	
	/**
	 * Checks if the pixel is strongly red.  
	 * @param pixel		Pixel to check.
	 * @return			True if pixel is red, else false.
	 */
	public static boolean isRedTile(int pixel) {
		return (pixel >> 16 & 0xff) > 150 &&
		        (pixel >> 8 & 0xff) < 45 &&
		        (pixel & 0xFF) < 45;
	}
	
	/**
	 * Checks if the pixel is an orange-red colour.   
	 * @param pixel 	Pixel to check.
	 * @return 			True if pixel matches, else false.
	 */
	public static boolean isOrangeTile(int pixel) {
		int r 	= pixel >> 16 & 0xff, g = pixel >> 8 & 0xff, b = pixel & 0xff;
		if(r > 200 && g < 73 && g > 50 && b < 79 && b > 38) {
			return true;
		}
        if(r > 220 && g < 150 && b < 150) {
        	float s                 = (float)(g-b) / (r - Math.min(Math.min(r, g), b)) * 60.0F;
        	if (s < 0.0F)
        		s += 360.0F;
        	return s > 340.0F || s < 20.0F;
        }
        return false;
	}
	
	/**
	 * Get all possible letters from dictionary for the pending cell.
	 * @return Letters that form words both across and down.
	 */
	private ArrayList<Character> candidateLetters() {
		int col = this.pendingCell[1];
		int row = this.pendingCell[0];
		int size = this.boardType.size;
		char current = this.board[row][col];
		boolean upper = current < 'a';
		ArrayList<Character> across = new ArrayList<Character>();
		ArrayList<Character> both = new ArrayList<Character>();
		int startCol = col;
		int len = 1;
		for(int n = col-1; n >= 0 && this.board[row][n] != '_'; n--) {
			len++;
			startCol = n;
		}
		for(int n = col+1; n < size && this.board[row][n] != '_'; n++) {
			len++;
		}
		if(len > 1) {
			char[] word = new char[len];
			for(int i = 0; i < len; i++) {
				word[i] = Character.toLowerCase(this.board[row][i+startCol]);
			}
			int off = col-startCol;
			for(char c = 'a'; c <= 'z'; c++) {
				word[off] = c;
				if(WordDictionary.isWord(word))
					across.add(c);
			}
		} else {
			for(char c = 'a'; c <= 'z'; c++) {
				across.add(c);
			}
		}
		len = 1;
		int startRow = row;
		for(int n = row-1; n >= 0 && this.board[n][col] != '_'; n--) {
			len++;
			startRow = n;
		}
		for(int n = row+1; n < size && this.board[n][col] != '_'; n++) {
			len++;
		}
		if(len > 1) {
			char[] word = new char[len];
			for(int i = 0; i < len; i++) {
				word[i] = Character.toLowerCase(this.board[i+startRow][col]);
			}
			int off = row-startRow;
			for(Character c : across) {
				word[off] = c;
				if(WordDictionary.isWord(word)) {
					if(upper) both.add(Character.toUpperCase(c));
					else both.add(c);
				}
			}
		} else {
			if(!upper) return across;
			for(Character c : across) {
				both.add(Character.toUpperCase(c));
			}
		}
		return both;
	}
	
	public void reset() {
		this.listener 	= null;
		this.handler    = null;
		if(this.bitmap != null) {
			this.bitmap.recycle();
			this.bitmap = null;
		}
		this.tilePixels = null;
		this.savedTiles.clear();
		this.savedIndexes.clear();
	}
	
	public static class PixelSnapshot implements Externalizable {
		
		public int originX, originY, width, height, stride, tileSizeValue;
		
		public int[] pixels;
	    
		public PixelSnapshot(int originX, int originY, int width, int height, 
				int stride, int tileSize, int[] pixels) {
			this.originX 	= originX;
			this.originY 	= originY;
			this.width 		= width;
			this.height 	= height;
			this.stride 	= stride;
			this.tileSizeValue 	= tileSize;
			this.pixels 	= pixels;
		}
	    
		public PixelSnapshot() {}
	    
		@Override
		public void writeExternal(ObjectOutput output) throws IOException {
			output.writeInt(this.originX);
			output.writeInt(this.originY);
			output.writeInt(this.width);
			output.writeInt(this.height);
			output.writeInt(this.stride);
			output.writeInt(this.tileSizeValue);
			output.writeInt(this.pixels.length);
			for(int i : this.pixels) {
				output.writeInt(i);
			}
		}
		      
		@Override
		public void readExternal(ObjectInput input) throws IOException {
			this.originX = input.readInt();
			this.originY = input.readInt();
			this.width = input.readInt();
			this.height = input.readInt();
			this.stride = input.readInt();
			this.tileSizeValue = input.readInt();
			int len = input.readInt();
			this.pixels = new int[len];
			for(int i = 0; i < len; ++i) {
				this.pixels[i] = input.readInt();
			}
		}
	    
		public static String getImportPath() {
	        return buildImportPath();
		}
	    
	    public static String buildImportPath() {
	        return Environment.getExternalStorageDirectory() + "/import_int.txt";
	    }
		
		public File saveToFile() {
			File file = null;
			FileOutputStream info 	= null;
			ObjectOutputStream oos  = null;
			try {
				file  = new File(PixelSnapshot.getImportPath());
				if(file.exists()) {
					file.delete();
				}
				info = new FileOutputStream(file);
				oos = new ObjectOutputStream(info);
				oos.writeObject(this);
			} catch (Exception e) {
				return null;
			} finally {
				if(info != null) {
					try {
						info.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(oos != null) {
					try {
						oos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return file;
		}
	}

    private static boolean isOpenTileBorder(int pixel) {
        int r           = (pixel >> 16 & 0xFF);
        int g           = (pixel >> 8 & 0xFF);
        int b           = (pixel & 0xFF);
        return  (r >= 107 && r <= 132   && g >= 158 && g <= 182     && b >= 82 && b <= 99) ||
                (r >= 162 && r <= 172   && g >= 190 && g <= 200     && b >= 96 && b <= 106) ||
                (r >= 208 && r <= 222   && g >= 180 && g <= 192     && b >= 66 && b <= 74) ||
                (r >= 232 && r <= 242   && g >= 177 && g <= 187     && b >= 68 && b <= 75);
	}

    private static boolean isBlueTile(int pixel) {
        int r           = (pixel >> 16 & 0xFF);
        int g           = (pixel >> 8 & 0xFF);
        int b           = (pixel & 0xFF);
        return r >= 30 && r <= 50 && g >= 93 && g <=132 && b >= 156 && b <= 211;
    }
	    
    public static boolean isLowGreenTile(int pixel) {
    	return (pixel >> 8 & 0xFF)<150;
    }
}

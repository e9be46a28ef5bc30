package com.fendara.maps.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Merges the files in a directory whose names start with the root name, two at a time, until one
 * file remains. Each input must already be sorted by IFileItem.compare.
 */
public class FileMergeSort {

	private File _directory;
	private String _rootname;
	private IFileItemReader _reader;
	private IFileItemWrittenResponder _responder;

	/**
	 * Initialize the file sorted.
	 * 
	 * @param directory
	 *            the directory to find the files in
	 * @param rootname
	 *            the root name of the files, everything that starts with rootname will be used
	 * @param reader
	 *            the string to IFileItem class to use
	 * @param responder
	 *            the response to let us act on the items
	 */
	public void initialize( File directory, String rootname, IFileItemReader reader, IFileItemWrittenResponder responder ) {
		_directory = directory;
		_rootname = rootname;
		_reader = reader;
		_responder = responder;
	}

	/**
	 * Merges the files.
	 * 
	 * @return we will always merge to one file, or null if a file can't be read or written
	 */
	public File merge() {
		File output;
		// Each pass lists the directory again, so it picks up the previous pass's outputs; the
		// merged inputs have already been deleted. Example: 5 files give 3, then 2, then 1 on the
		// final pass.
		while ( true ) {
			String[] files = _directory.list( new FilenameFilter() {
				@Override
				public boolean accept( File dir, String filename ) {
					return filename.startsWith( _rootname );
				}
			} );
			int count = files.length;
			output = mergeCore( files, count <= 2 );
			if ( count <= 2 || output == null ) {
				break;
			}
		}
		return output;
	}

	/**
	 * Core merging method.
	 * @param files list of filenames
	 * @param finalPass true of this is writting to the final file
	 * @return the output file, or null if a file can't be read or written
	 */
	private File mergeCore( String[] files, boolean finalPass ) {
		int count = files.length;
		// An odd count leaves the last listed file for the next pass. A lone file is paired with
		// an empty placeholder, which the "rw" open creates and the code below deletes.
		int halfCount = Math.max( count / 2, 1 );
		File outputFilename = null;
		for ( int i = 0; i < halfCount; i++ ) {
			File firstFilename = new File( _directory, files[ i * 2 ] );
			File secondFilename = new File( _directory, count > 1 ? files[ ( i * 2 ) + 1 ] : _rootname + "_" );
			// count shrinks every pass, so an output name never reuses a name from an earlier
			// pass.
			outputFilename = new File( _directory, _rootname + "_" + count + "_" + i );
			try ( RandomAccessFile firstFile = new RandomAccessFile( firstFilename, "r" );
					RandomAccessFile secondFile = new RandomAccessFile( secondFilename, "rw" );
					RandomAccessFile outputFile = new RandomAccessFile( outputFilename, "rw" ) ) {
				if ( !_responder.onlyOnFinal() || finalPass ) {
					_responder.fileStarted( outputFile );
				}
				IFileItem firstItem = _reader.getNextItem( firstFile );
				IFileItem secondItem = _reader.getNextItem( secondFile );
				while ( firstItem != null || secondItem != null ) {
					IFileItem item;
					if ( firstItem == null ) {
						item = secondItem;
						secondItem = _reader.getNextItem( secondFile );
					}
					else if ( secondItem == null ) {
						item = firstItem;
						firstItem = _reader.getNextItem( firstFile );
					}
					else {
						int comp = firstItem.compare( secondItem );
						if ( comp < 0 ) {
							item = firstItem;
							firstItem = _reader.getNextItem( firstFile );
						}
						else if ( comp > 0 ) {
							item = secondItem;
							secondItem = _reader.getNextItem( secondFile );
						}
						else {
							// On a tie the second item is written. The first item is consumed only
							// if it merged into it; otherwise it is compared again with the next
							// second item.
							item = secondItem;
							secondItem = _reader.getNextItem( secondFile );
							if ( item.tryMerge( firstItem ) ) {
								firstItem = _reader.getNextItem( firstFile );
							}
						}
					}
					// This is called before writeToFile, so the responder sees the output pointer
					// at the item's start offset.
					if ( !_responder.onlyOnFinal() || finalPass ) {
						_responder.written( item, outputFile );
					}
					item.writeToFile( outputFile );
				}
				firstFile.close();
				secondFile.close();
				firstFilename.delete();
				secondFilename.delete();
				outputFile.close();
			}
			catch ( FileNotFoundException e ) {
				e.printStackTrace();
				return null;
			}
			catch ( IOException e ) {
				e.printStackTrace();
				return null;
			}
		}

		return outputFilename;
	}

	/**
	 * The interface for reading the files.
	 */
	public interface IFileItemReader {
		public IFileItem getNextItem( RandomAccessFile file );
	}

	/**
	 * The interface for files we will handle.
	 */
	public interface IFileItem {
		/**
		 * Compare to item other
		 * @param other the other file
		 * @return -1 smaller, 0 the same, 1, larger
		 */
		public int compare( IFileItem other );

		/**
		 * Try to merge other in.
		 * @param other other item
		 * @return true if merged and thus we should discord other item
		 */
		public boolean tryMerge( IFileItem other );

		/**
		 * Write the item to file.
		 * @param file file to write to
		 */
		public void writeToFile( RandomAccessFile file );
	}

	/**
	 * The response to notifying us of actions.
	 */
	public interface IFileItemWrittenResponder {
		/**
		 * True if we should only writer the items on the final pass.
		 * 
		 * @return true if we should only writer the items on the final pass.
		 */
		public boolean onlyOnFinal();

		/**
		 * Let the responder know an new file was started, to be them written to.
		 * 
		 * @param file
		 *            the new file
		 */
		public void fileStarted( RandomAccessFile file );

		/**
		 * Let the responder know an item was written.
		 * 
		 * @param item
		 *            the item
		 * @param file
		 *            the file that was written to
		 */
		public void written( IFileItem item, RandomAccessFile file );
	}

}

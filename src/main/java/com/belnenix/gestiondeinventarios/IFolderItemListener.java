/*
 * Callbacks that receive a File when it is clicked or cannot be read.
 */
package com.belnenix.gestiondeinventarios;

import java.io.File;

public interface IFolderItemListener {
    void OnCannotFileRead(File file);
    void OnFileClicked(File file);
}

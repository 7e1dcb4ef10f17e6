/*
 * Adds up the byte size of every file under a storage-framework folder by walking its tree
 * recursively. Each file's length is added to one field, and getDocumentFolderSize returns that
 * field.
 */
package com.study.m.html.utils;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

public class DocumentFolderSize {

    /**
     * Running total shared by all the recursive calls. It starts at zero when the object is made
     * and is only ever added to.
     */
    long length=0;

    public long getDocumentFolderSize(DocumentFile documentFile){
        setLength(documentFile);
        return length;
    }

    /**
     * Sub-folders recurse depth-first, so the whole subtree is counted before the next sibling.
     */
    public void setLength(DocumentFile documentFile) {
        ArrayList<DocumentFile> documentFileArrayList = DocumentFileUtil.listDocumentFiles(documentFile);
        for(int i =0;i<documentFileArrayList.size();i++){
            if(documentFileArrayList.get(i).isFile()){
                length+=documentFileArrayList.get(i).length();
            }else{
                setLength(documentFileArrayList.get(i));
            }
        }
    }
}

/*
 * Saves downloaded branches together with the take-photo objects each branch holds, through one
 * lazily created shared instance.
 */
package com.galdelio.sszq.common.localData;

import com.galdelio.sszq.common.entities.Branch;
import com.galdelio.sszq.common.entities.TakePhotoObject;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class BranchDBHelper {
    private static volatile BranchDBHelper instance;

    /**
     * Double-checked locking: the outer check avoids locking once the instance exists, the inner
     * check stops two threads from each creating one, and volatile makes the finished object
     * visible to other threads.
     */
    public static BranchDBHelper getInstance() {
        if (instance == null) {
            synchronized (BranchDBHelper.class) {
                if (instance == null) {
                    instance = new BranchDBHelper();
                }
            }
        }
        return instance;
    }

    private BranchDBHelper(){

    }

    /**
     * Synchronized on the instance, so two saves cannot interleave; the photo objects are saved
     * before the branches that hold them.
     */
    synchronized void saveBranches(List<Branch> branchList) {
        List<TakePhotoObject> takePhotoObjectList = new ArrayList<>();
        for (Branch branch : branchList) {
            if(branch.getTake_photo_objects().size() > 0) {
                takePhotoObjectList.addAll(branch.getTake_photo_objects());
            }
        }
        if(branchList.size() > 0) {
            TakePhotoObject.saveAll(takePhotoObjectList);
        }
        DataSupport.saveAll(branchList);
    }
}

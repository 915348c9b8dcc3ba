/*
 * Receives the outcome of a background expert-list load: the list or an error.
 */
package com.milator.ui.experts;

import com.milator.bo.Expert;

import java.util.List;

interface IExpertUpdater {
    void displayExpertList(List<Expert> expertList);

    void onError(Exception exception);
}

package com.fr.form.ui;

import com.fr.data.Dictionary;

/**
 * A widget whose items come from a dictionary (model and view pairs).
 */
public interface DictionaryContainer {

    /**
     * May be null. TreeEditor then builds an empty tree.
     */
    Dictionary getDictionary();

    void setDictionary(Dictionary dictionary);
}

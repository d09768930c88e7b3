/*
 * Ordered list of SerializableForm messages that can be built up, filtered by marker, read from
 * either end, copied out, iterated, or serialized as a whole through iSMASerializer.Process. The
 * backing LinkedList is raw, so each read casts its items to SerializableForm. Add, both Filter
 * methods and the copies keep insertion order.
 */
package com.prirara.serialization;

import com.prirara.serialization.internal.iSMASerializer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SerializableCollection implements Iterable {

    public byte[] Serialize() throws Exception {
        return iSMASerializer.Process(this);
    }

    public SerializableCollection(){
    }

    public SerializableCollection(SerializableForm[] elements)
    {
        for(SerializableForm element: elements)
        {
            Add(element);
        }
    }

    /**
     * Builds a new collection of each element whose marker matches any filter, in the original
     * order. The break stops a marker listed twice from adding the same element twice, and an
     * empty filter array gives an empty result.
     */
    public SerializableCollection Filter(DataMarker[] filters)
    {
        var filtered = new SerializableCollection();

        for(Object element : collection.toArray())
            for(var option : filters)
            {
                if(((SerializableForm)element).marker == option)
                {
                    filtered.Add((SerializableForm) element);
                    break;
                }
            }


        return filtered;
    }

    /**
     * Works like the array form for a single marker; == is enough because each enum constant is a
     * singleton.
     */
    public SerializableCollection Filter(DataMarker filterOption)
    {
        var filtered = new SerializableCollection();
        for(Object element: collection.toArray()) {
            if ((((SerializableForm) element).marker == filterOption)) {
                filtered.Add((SerializableForm) element);
            }
        }

        return filtered;
    }

    LinkedList collection = new LinkedList();

    public int Count = collection.size();

    /**
     * Throws NoSuchElementException on an empty collection, as Last does.
     */
    public SerializableForm First() {
        return ((SerializableForm) collection.getFirst());
    }

    public SerializableForm Last() {
        return ((SerializableForm) collection.getLast());
    }

    public List<SerializableForm> toSerializableForms() {
        List<SerializableForm> serializableFormList = new ArrayList<>();
        for (Iterator<SerializableForm> it = this.iterator(); it.hasNext(); ) {
            SerializableForm serializableForm = it.next();
            serializableFormList.add(serializableForm);
        }
        return serializableFormList;
    }

    public SerializableForm[] ToArray() {
        return toSerializableForms()
                .stream()
                .toArray(SerializableForm[]::new);
    }

    public void Add(SerializableForm newElement)
    {
        collection.add(newElement);
    }

    /**
     * Iterates the live backing list, not a copy, so removing through it changes this collection.
     */
    @Override
    public final Iterator iterator() {
        return collection.iterator();
    }

}

package com.dravomex.dynamicpdf;

/**
 * An expandable list of elements.
 *
 */
public class ElementList {

    private IndirectObjectRef[] elements;
    private int size;

    /**
     * Creates a new element list.
     */
    public ElementList() {
        elements = null;
        size = 0;
        elements = new IndirectObjectRef[1];
    }

    /**
     * Creates a new element list with the specified initial capacity.
     *
     * @param initialCapacity
     *            The initial capacity of the element list.
     */
    public ElementList(int initialCapacity) {
        elements = null;
        size = 0;
        elements = new IndirectObjectRef[initialCapacity];
    }

    /**
     * Gets the element at the specified index.
     *
     * @param index
     *            The index of the element.
     * @return The element at the specified index.
     */
    public IndirectObjectRef getElement(int index) {
        return elements[index];
    }


    /**
     * Adds the specified indirect object to the end of the list.
     *
     * @param ref
     *            The indirect object to add.
     */
    public void add(IndirectObjectRef ref) {
        if (size == elements.length) {
            IndirectObjectRef newElements[] = new IndirectObjectRef[elements.length * 2];
            System.arraycopy(elements, 0, newElements, 0, elements.length);
            this.elements = newElements;
        }

        elements[size++] = ref;
    }

    /**
     * Sets the elements array.
     *
     * @param elements
     *            An array of indirect object references.
     */
    public void setElements(IndirectObjectRef elements[]) {
        this.elements = elements;
    }

    /**
     * Gets the elements array.
     *
     * @return An array of indirect object references.
     */
    public IndirectObjectRef[] getElements() {
        return elements;
    }

    /**
     * Gets the size of the element list.
     *
     * @return The size of the element list.
     */
    public int getSize() {
        return size;
    }

    /**
     * Removes the specified element from the list.  The size of the
     * list shrinks and one instance of the element is removed.
     *
     * @param element
     *            The element to remove from the list.
     */
    public void remove(IndirectObjectRef element) {
        for ( int i = 0; i < size; i++) {
            if (elements[i].equals(element)) {
                int j = i;
                elements[i] = null;
                IndirectObjectRef newElements[] = new IndirectObjectRef[elements.length - 1];
                System.arraycopy(elements, 0, newElements, 0, i);
                if (j + 1 <= newElements.length)
                    System.arraycopy(elements, j + 1, newElements, j, size - (j + 1));
                elements = newElements;
                size--;
                if (Enums.state == 0)
                    break;
            }
        }
    }

    /**
     * Gets a copy of the element list.
     *
     * @return A copy of the element list.
     */
    public ElementList copy() {
        ElementList elementList = new ElementList(getElements().length);
        elementList.size = size;
        System.arraycopy(elements, 0, elementList.getElements(), 0, elements.length);
        return elementList;
    }

}

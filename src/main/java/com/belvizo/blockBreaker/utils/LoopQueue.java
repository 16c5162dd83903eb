/*
 * Fixed-capacity ring buffer implementing Queue: head indexes the oldest element and tail the next
 * free slot, both wrapping modulo the array length. Removing an element nulls its slot. Head
 * equals tail both when the queue is empty and when it is full, so size tells the two apart by
 * whether the head slot is occupied. Capacity never grows; adding to a full queue throws from add
 * and returns false from offer. iterator, toArray(T[]), remove(Object) and retainAll throw.
 */
package com.belvizo.blockBreaker.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Queue;

public class LoopQueue<E> implements Queue<E> {

	int head = 0, tail = 0;// 读写指针，分为前后
	E[] items;// 队列中存放的对象
	boolean isDebuging = false;// 是否处于debug模式

	public LoopQueue(int capacity) {
		Log.asset(capacity > 0, "invalid queue size");
		// Java cannot create a generic array, so an Object array is cast to E[].
		items = (E[]) new Object[capacity];
		clear();
	}

	@Override
	public boolean add(E e) {
		int next = (tail + 1) % items.length;
		if (size() >= items.length) {// 队列已满
			throw new IllegalStateException("queue is full.");
		} else {// 队列未满
			items[tail] = e;
			tail = next;
			return true;
		}
	}

	@Override
	public boolean addAll(Collection<? extends E> collection) {
		for (E e : collection) {
			add(e);
		}
		// True when elements were added; a full queue throws partway through.
		return !collection.isEmpty();
	}

	public int capacity() {
		return items.length;
	}

	@Override
	public void clear() {
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		tail = 0;
		head = 0;
	}

	@Override
	public boolean contains(Object o) {
		boolean b = false;
		for (int i = 0; i < items.length; i++) {
			// Scans every slot and compares by identity rather than equals; searching for null
			// matches any cleared slot.
			if (items[i] == o) {
				b = true;
				break;
			}
		}
		return b;
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		for (Object object : collection) {
			if (!contains(object)) {
				return false;
			}
		}
		return true;
	}

	public void debug() {
		if (isDebuging) {
			// Prints nothing unless isDebuging is set.
			int size = size();
			System.out.println("---------------------size:" + size());
			System.out.println("head:" + head + "  tail:" + tail);
			for (int i = 0; i < size; i++) {
				Object o = items[(head + i) % items.length];
				System.out.print(o.toString() + "  \n");
			}
		}
	}

	@Override
	public E element() {
		E e = peek();
		if (e == null) {
			throw new RuntimeException("queue is empty");
		} else {
			return e;
		}
	}

	@Override
	public boolean isEmpty() {
		return size() == 0;
	}

	@Override
	public Iterator<E> iterator() {
		throw new RuntimeException("unimplement function.");
	}

	@Override
	public boolean offer(E e) {
		try {
			add(e);
			return true;
		} catch (IllegalStateException e2) {
			Log.e(e2.getMessage());
			return false;
		}
	}

	@Override
	public E peek() {

		// Cleared slots hold null, so an empty queue yields null here instead of throwing.
		return items[head];
	}

	@Override
	public E poll() {
		E e = null;
		if (!isEmpty()) {
			e = items[head];
			items[head] = null;
			head = (head + 1) % items.length;
		}
		return e;
	}

	@Override
	public E remove() {
		if (isEmpty()) {
			throw new RuntimeException("queue is empty.");
		} else {
			E e = items[head];
			items[head] = null;
			head = (head + 1) % items.length;
			return e;
		}
	}

	@Override
	public boolean remove(Object object) {
		throw new RuntimeException("unimplement function.");
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		for (Object object : collection) {
			remove(object);
		}
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		throw new RuntimeException("unimplement function.");
	}

	@Override
	public int size() {
		int s = 0;
		// equal pointers with an occupied head slot means the queue is full
		if (tail == head && items[head] != null) {
			s = items.length;
		} else {
			// For capacity 5 with head 3 and tail 1, (1 + 5 - 3) % 5 = 3 elements occupy slots 3,
			// 4 and 0.
			s = (tail + items.length - head) % items.length;
		}
		return s;
	}

	@Override
	public Object[] toArray() {
		Object[] objects = new Object[size()];
		for (int i = 0; i < objects.length; i++) {
			// Copies in queue order, starting at head and wrapping past the end of the array.
			int index = (head + i) % items.length;
			objects[i] = items[index];
		}
		return objects;
	}

	@Override
	public <T> T[] toArray(T[] array) {
		throw new RuntimeException("unimplement function.");
	}

}

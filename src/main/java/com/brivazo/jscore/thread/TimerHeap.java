/*
 * Keeps timer nodes in a binary min-heap stored in a Vector, with the earliest due time at index 0
 * and the children of index i at 2i+1 and 2i+2. add sifts the new node up. pop and removeTask fill
 * the hole with the last node and sift it back into place.
 */
package com.brivazo.jscore.thread;

import java.util.Vector;

public class TimerHeap
{
	public Vector<TimerNode> nodes = new Vector<TimerNode>();

	public long peekTime()
	{
		return nodes.get(0).dueTime;
	}

	public boolean isEmpty()
	{
		return nodes.isEmpty();
	}


	public void removeTask(Runnable task)
	{
		int pos = -1;
		for (int i = 0; i < nodes.size(); i++)
		{
			if (nodes.get(i).task == task)
			{
				pos = i;
				break;
			}
		}

		// If the task is absent, pos stays -1 and parent is -1, so nothing is removed; for pos 0,
		// integer division gives parent 0.
		int parent = (pos - 1) / 2;
		if (parent < 0)
			return;

		TimerNode curNode = nodes.get(pos);

		TimerNode lastNode = nodes.lastElement();
		nodes.set(pos, lastNode);
		nodes.remove(nodes.size() - 1);

		// If the removed slot was the last one, no node moved into it and the heap is already in
		// order.
		if (pos == nodes.size())
			return;

		TimerNode i = nodes.get(pos);
		TimerNode j = nodes.get(parent);


		if (i.dueTime < j.dueTime)
			siftUp(pos);
		else
			siftDown(pos);
	}

	public TimerNode pop()
	{
		TimerNode out = nodes.get(0);

		TimerNode lastNode = nodes.lastElement();
		nodes.set(0, lastNode);
		nodes.remove(nodes.size() - 1);

		siftDown(0);

		return out;
	}

	public void add(TimerNode node)
	{
		nodes.add(node);
		siftUp(nodes.size() - 1);
	}


	private void siftUp(int i)
	{
		int parent = (i - 1) / 2;
		while (i > 0 && nodes.get(i).dueTime < nodes.get(parent).dueTime)
		{
			TimerNode tmp = nodes.get(i);
			nodes.set(i, nodes.get(parent));
			nodes.set(parent, tmp);

			i = parent;
			parent = (i - 1) / 2;
		}
	}

	private void siftDown(int i)
	{
		int left, right, which;
		while ((left = 2 * i + 1) <= this.nodes.size() - 1)
		{
			if ((right = 2 * i + 2) <= this.nodes.size() - 1)
			{
				if (nodes.get(i).dueTime > nodes.get(left).dueTime || nodes.get(i).dueTime > nodes.get(right).dueTime)
				{
					// The node swaps with its smaller child: with children due at 30 and 20 under
					// a node due at 25, the right child is picked.
					which = (nodes.get(left).dueTime < nodes.get(right).dueTime) ? left : right;
				}
				else
					break;
			}
			else if (left == this.nodes.size() - 1
					&& nodes.get(left).dueTime < nodes.get(i).dueTime)
			{
				which = left;
			}
			else
				break;

			TimerNode tmp = nodes.get(which);
			nodes.set(which, nodes.get(i));
			nodes.set(i, tmp);

			i = which;
		}
	}
}

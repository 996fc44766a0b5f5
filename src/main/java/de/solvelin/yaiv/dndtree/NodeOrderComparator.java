package de.solvelin.yaiv.dndtree;

/**
 * compare by node, first dirs, then leafs.
 * both sorted by String, ignoring case
 */
final class NodeOrderComparator implements java.util.Comparator
{
    /**
     * Non-leaves sort before leaves, then by name ignoring case. A directory "b" comes before a
     * file "A.txt".
     */
    public int compare(Object o1, Object o2)
    {
        HTreeNode t1 = (HTreeNode) o1;
        HTreeNode t2 = (HTreeNode) o2;
        if (t1.isLeaf() != t2.isLeaf())
            return t1.isLeaf() ? 1 : -1;
        return t1.toString().compareToIgnoreCase(t2.toString());
    }
}

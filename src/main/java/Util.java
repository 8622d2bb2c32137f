import javax.swing.tree.TreeNode;

public class Util {
	public static String getTreeTabs(TreeNode node){
		return repeatChar('\t',getNumOfParents(node));
	}
	public static int getNumOfParents(TreeNode node){
		int i=0;
		// The root yields zero; one tab per ancestor.
		for (TreeNode tn=node;tn.getParent()!=null;tn=tn.getParent()) i++;
		return i;
	}
	public static String repeatChar(char c,int ntimes){
		StringBuffer sb=new StringBuffer("");
		for (int i=0;i<ntimes;i++) sb.append(c);
		return sb.toString();
	}
	// Counts the tabs between pos and the preceding newline, scanning backwards
	public static int countPreviousTab(StringBuffer sb,int pos){
		int i,nt=0;char car='\0';
		// pos itself is included.
		for (i=pos;i>=0;i--) if ((car=sb.charAt(i))=='\n') break;else if (car=='\t') nt++;
		return nt;
	}
}

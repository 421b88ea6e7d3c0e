/*
 * Places fragments into the left and right panes of an MmsFragmentLayout and handles the back key
 * using the FragmentManager back stack. Each transaction is recorded under the back-stack name
 * "left_container" or "right_container", and getBackStackCounts counts entries by those names to
 * decide what back does. Every show call first records which pane is selected, then pops or adds
 * fragments, and finally asks the layout to refresh. The layout's column number (1 or 2) controls
 * whether switching panes counts as a container switch and whether back can fall back from the
 * right pane to the left.
 */
package com.android.mms.ui.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;

public class MmsFragmentContainer {

    /**
     * Cubic Bezier timing curves given as the control points (x1, y1, x2, y2), shared as static
     * finals with subclasses.
     */
    protected static final PathInterpolator sharpInterpolator = new PathInterpolator(0.3f, 0.15f, 0.1f, 0.85f);
    protected static final PathInterpolator standardInterpolator = new PathInterpolator(0.2f, 0.5f, 0.8f, 0.5f);

    private FragmentManager fragmentManager;
    private MmsFragmentLayout layout;

    private int pendingCount = 0; //pendingCount is not used now
    
    private boolean transitioning = false;
    private int transitionStep = 0;
    private boolean switchingContainer = false;
    
    public MmsFragmentContainer(Context context, MmsFragmentLayout layout,FragmentManager fragmentManager) {
        this.layout = layout;
        this.fragmentManager = fragmentManager;
    }
    
 
    /**
     * Index 0 holds the left-pane entry count and index 1 the right-pane count. An entry whose
     * name contains neither tag is only logged; for example, entries [left, right, right] give {1,
     * 2}.
     */
    public int[] getBackStackCounts() {
        int[] counts = new int[2];
        
        if(fragmentManager==null) {
            counts[0] = 0;
            counts[1] = 0;
        } else {    
            
            int count = 0;
            int leftBackStackCount = 0;
            int rightBackStackCount = 0;
            
            count = fragmentManager.getBackStackEntryCount();
            if (count > 0) {
                for (int i = 0; i < count; ++i) {
                    FragmentManager.BackStackEntry be = fragmentManager.getBackStackEntryAt(i);
                    if (be.getName() != null && be.getName().indexOf("left_container") >= 0) {
                        leftBackStackCount++;
                    } else if (be.getName() != null && be.getName().indexOf("right_container") >= 0) {
                        rightBackStackCount++;
                    } else {
                        Log.d("FragmentContainer", "backStack name incorrect");
                    }
                }
            }
            
            counts[0] = leftBackStackCount;
            counts[1] = rightBackStackCount;
        }
        
        return counts;
    }

    public MmsFragmentLayout getLayout() {
        return layout;
    }
    
    private void beginTransition() {
        this.transitioning = true;
        this.transitionStep = 0;
    }
    
    private void endTransition() {
        this.transitioning = false;
        this.transitionStep = 0;
    }
    
    /**
     * Marks a container switch only in single-column mode, where just one pane is visible at a
     * time, and then stores the new selection in the layout.
     */
    private void updateSelection(int newContainer) {
        if(layout ==null)
        {
            return;
        }
        
        if((layout.getColumnNumber()==1) && (newContainer != layout.getSelectedContainer())) {
            switchingContainer = true;
        }else {
            switchingContainer = false;
        }
        
        selectContainer(newContainer);
    }

    public void showLeft(Fragment leftFragment) {
        if (leftFragment == null || fragmentManager == null) {
            return;
        }
        
        // Selection is updated before the null-layout check below, but selectContainer and
        // updateSelection both ignore a null layout.
        updateSelection(0);     
        
        beginTransition();
        // The inclusive pop removes the named left entry and everything above it, so all
        // right-pane entries go too and the new left fragment starts a fresh stack.
        fragmentManager.popBackStackImmediate("left_container", fragmentManager.POP_BACK_STACK_INCLUSIVE);
        endTransition();
        
        
        if( layout == null )
        {
        	return ;
        }
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(layout.getLeftContentID(), leftFragment, leftFragment.getClass().getName());
        transaction.addToBackStack("left_container");
        transaction.commitAllowingStateLoss();
        refreshLayout();
    }

    /**
     * popRightFragment only changes which pane gets selected (left when true) and skips the layout
     * refresh; the right pane is replaced either way.
     */
    private void replaceRightContent(Fragment fragment,  boolean popRightFragment) {
        if (fragment == null || fragmentManager == null) {
            return;
        }
        
        updateSelection(!popRightFragment ? 1:0);        
        beginTransition();
        // With flags 0 the named left entry stays and only the entries above it are popped, which
        // clears earlier right-pane history before the new right fragment is added.
        fragmentManager.popBackStackImmediate("left_container", 0);
        endTransition();
        
        if( layout == null )
        {
        	return ;
        }
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();  
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.replace(layout.getRightContentID(), fragment, fragment.getClass().getName());
        transaction.addToBackStack("right_container");      
        transaction.commitAllowingStateLoss();
        // Runs the commit at once, so the fragment is attached before the layout refreshes.
        fragmentManager.executePendingTransactions();
        
        if (!popRightFragment) {
            refreshLayout();
        }
    }

    public void showRightFragment(Fragment fragment) {
        replaceRightContent(fragment,false);    
    }
    
    public void showRight(Fragment fragment, Fragment previousFragment) {
        if (fragment == null || layout == null || fragmentManager == null) {
            return;
        }
        
        updateSelection(1);
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        
        // With a previous fragment, hiding it rather than replacing it keeps its instance and
        // state, so popping this entry shows it again. Without one, the right pane content is
        // replaced.
        if(previousFragment != null)
        {
            if (!fragment.isAdded()) {
                transaction.hide(previousFragment);
                transaction.add(layout.getRightContentID(), fragment, fragment.getClass().getName());
            }else {
                transaction.hide(previousFragment);
                transaction.show(fragment);                
            }
        }else {
            transaction.replace(layout.getRightContentID(), fragment, fragment.getClass().getName());  
        }
        
        transaction.addToBackStack("right_container");
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
        refreshLayout();    
    }
    
    /**
     * Returns false when the back press was consumed here, and true when the caller should handle
     * it, for example by finishing.
     */
    public boolean handleBack() {
        if (layout == null || fragmentManager == null) {
            return true;
        }
        
        int[] counts = getBackStackCounts();
        int rightSize = counts[1];
        int columnNumber = layout.getColumnNumber();
        // With two or more right entries, for example 3, one pop leaves 2 and the right pane stays
        // selected.
        if (rightSize > 1) {
            fragmentManager.popBackStackImmediate();
            
            selectContainer(1);
            
            return false;
        } else {
            if (columnNumber == 1) {
                // In single-column mode with one right entry, a visible right pane is swapped for
                // the left pane without popping. A right count of 0 falls through to the final
                // return of true.
                if (rightSize == 1) {
                    if (layout.getRightLayout().getVisibility() == View.VISIBLE) {
                        selectContainer(0);
                        refreshLayout();
                        return false;
                    } else {
                        return true;
                    }
                }
            } else if (columnNumber == 2) {
                return true;
            } else {
                Log.d("FragmentContainer", "column number incorrect");
                return true;
            }
        }
        return true;
    }

    
    public void refreshLayout() {
        if (layout == null) {
            return;
        }
        layout.refreshLayout();
    }  

    public void selectContainer(int containerIndex) {
        if (layout == null) {
            return;
        }
        layout.setSelectedContainer(containerIndex);

    }

}

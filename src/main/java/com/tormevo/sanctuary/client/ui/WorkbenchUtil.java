package com.tormevo.sanctuary.client.ui;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.Bundle;

/**
 * This class bundles the Sanctuary client supports workbench operations.
 */
public class WorkbenchUtil
{
    public static void shutdownWorkbench( Runnable onCompletion )
    {
        // save all editors before running the completion task
        IWorkbenchWindow[] winList = PlatformUI.getWorkbench()
                .getWorkbenchWindows();
        for ( int i = 0; i < winList.length; i++ )
        {
            IWorkbenchPage[] pageList = winList[ i ].getPages();
            for ( int j = 0; j < pageList.length; j++ )
            {
                // With true, the user is asked about each dirty editor. The result is ignored, so
                // cancelling a prompt does not stop the shutdown.
                pageList[ j ].saveAllEditors( true );
            }
        }

        if ( onCompletion != null )
        {
            onCompletion.run();
        }

        // Any exception while closing is swallowed, so the exit below is always reached with
        // status 0. onCompletion has already run by then, after editors were saved and before the
        // workbench closes.
        try
        {
            Platform.endSplash();

            IWorkbenchWindow curWbWin = PlatformUI.getWorkbench()
                    .getActiveWorkbenchWindow();
            IWorkbenchPage page = curWbWin.getActivePage();
            if ( page != null )
            {
                PlatformUI.getWorkbench().close();
            }

            if ( Platform.isRunning() )
            {
                PlatformUI.getWorkbench().close();
            }

        }
        catch ( Exception exc )
        {
            // empty the exception
        }

        // Exit the application
        System.exit( 0 );
    }

    public static void reopenUserInterfaceElements( final Set bundleIdentifiers, final Runnable onCompletion )
    {
        IRunnableWithProgress reopenRun = new IRunnableWithProgress() {

            public void run( final IProgressMonitor monitor )
            {
                try
                {
                    monitor.beginTask( Messages.WorkbenchUtil_reopenMessage, 1 );
                    // If closing throws, onCompletion is skipped, but the monitor is still marked
                    // done.
                    closeProductViewParts( bundleIdentifiers, monitor, true );

                    monitor.worked( 1 );

                    if ( onCompletion != null )
                    {
                        onCompletion.run();
                    }
                }
                finally
                {
                    monitor.done();
                }
            }
        };

        IProgressService ps = PlatformUI.getWorkbench().getProgressService();
        try
        {
            // The runnable runs on the UI thread. Exceptions it throws are discarded here, so
            // callers cannot tell whether views were reopened or onCompletion ran.
            ps.runInUI( ps, reopenRun, null );
        }
        catch ( InvocationTargetException e )
        {
        }
        catch ( InterruptedException e )
        {
        }
    }

    public static void closeUserInterfaceElements( final Set bundleIdentifiers, final Runnable onCompletion )
    {
        IRunnableWithProgress closeRun = new IRunnableWithProgress() {

            public void run( final IProgressMonitor monitor )
            {
                try
                {
                    // Two units of work: one for closing perspectives and one for closing views
                    // and editors.
                    monitor.beginTask( Messages.WorkbenchUtil_CLOSING_UI, 2 );
                    closeProductPerspectives( bundleIdentifiers, monitor );

                    monitor.worked( 1 );
                    closeProductViewParts( bundleIdentifiers, monitor, false );

                    monitor.worked( 1 );

                    if ( onCompletion != null )
                    {
                        onCompletion.run();
                    }
                }
                finally
                {
                    monitor.done();
                }
            }
        };

        IProgressService ps = PlatformUI.getWorkbench().getProgressService();
        try
        {
            // Closing runs on the UI thread; failures and interruption are silently discarded.
            ps.runInUI( ps, closeRun, null );
        }
        catch ( InvocationTargetException e )
        {
        }
        catch ( InterruptedException e )
        {
        }
    }

    /**
     * Assumes that the bundle will require the sanctuary gateway as its direct
     * or indirect prerequisite
     *
     * @param bundle
     *            the bundle to inspect for prerequisites
     * @return <code>true</code> if the given bundle defines a dependency upon
     *         the sanctuary gateway, <code>false</code> otherwise
     */
    static boolean isLicensedBundle( final Bundle bundle )
    {
        return isLicensedBundle( bundle, new HashSet() );
    }

    private static boolean isLicensedBundle( final Bundle bundle, final Set visited )
    {
        // A bundle already looked at in this call is not walked again: the Require-Bundle graph
        // has many shared prerequisites (and may have cycles).
        if( bundle == null || !visited.add( bundle ) ) {
            return false;
        }

        final Dictionary headers = bundle.getHeaders();
        final Object requiredBundles = headers.get( "Require-Bundle" ); //$NON-NLS-1$

        // A bundle with no Require-Bundle header has no prerequisites, so it cannot reach the
        // gateway.
        if( requiredBundles == null ) {
            return false;
        }

        final String requiredBundlesStr = requiredBundles.toString();

        // Require-Bundle entries are separated by commas, and each may carry attributes after a
        // ';'. For example "org.eclipse.ui, a.b;bundle-version=1.0" yields the tokens
        // "org.eclipse.ui" and "a.b;bundle-version=1.0".
        final StringTokenizer strTok = new StringTokenizer( requiredBundlesStr, "," ); //$NON-NLS-1$
        while ( strTok.hasMoreTokens() )
        {
            String token = strTok.nextToken();
            token = token.trim();

            // If one of the prerequisites is the sanctuary gateway (even
            // optional) we assume we are dealing with a licensed bundle
            if( token.indexOf( "com.tormevo.sanctuary.client.gateway" ) >= 0) //$NON-NLS-1$
            {
                return true;
            }

            // if the bundle was not the gateway we take the first string,
            // and check recursively whether it is a licensed bundle
            int cutoffIdx = token.indexOf(";"); //$NON-NLS-1$
            if( cutoffIdx >= 0 )
            {
                // Attributes are cut off so that only the symbolic name is looked up.
                token = token.substring( 0, cutoffIdx ).trim();
            }
            // A required bundle that is not installed gives a null bundle, and that counts as not
            // licensed. Recursion stops at the first prerequisite that reaches the gateway.
            if( isLicensedBundle( Platform.getBundle( token ), visited ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * These shared MessageFormat instances are not thread-safe. They are used only from runnables
     * passed to runInUI, so they are only ever used on the UI thread.
     */
    private static final MessageFormat REOPEN_PERS_MF = new MessageFormat(
            Messages.WorkbenchUtil_reopenPerspectiveMsg );

    private static final MessageFormat CLOSE_PERS_MF = new MessageFormat(
            Messages.WorkbenchUtil_closePerspectiveMsg );

    private static void closeProductPerspectives(
            final Collection bundleIdentifiers, final IProgressMonitor monitor )
    {
        Collection perspectiveIDs = collectExtensionIDs( bundleIdentifiers,
                PlatformUI.PLUGIN_ID + ".perspectives", "perspective" ); //$NON-NLS-1$ //$NON-NLS-2$
        SanctUiPlugin.debug( "Closing perspectives " + perspectiveIDs ); //$NON-NLS-1$
        IWorkbenchWindow[] winList = PlatformUI.getWorkbench()
                .getWorkbenchWindows();
        for ( int i = 0; i < winList.length; i++ )
        {
            IWorkbenchPage[] pageList = winList[ i ].getPages();
            for ( int j = 0; j < pageList.length; j++ )
            {
                IWorkbenchPage page = pageList[ j ];
                IPerspectiveDescriptor currentPerspective = page.getPerspective();
                IPerspectiveDescriptor[] perspectives = page
                        .getOpenPerspectives();
                for ( int k = 0; k < perspectives.length; k++ )
                {
                    IPerspectiveDescriptor pd = perspectives[ k ];

                    if ( perspectiveIDs.contains( pd.getId() ))
                    {
                        // Non-current perspectives are activated before saving and closing,
                        // because savePerspectiveAs() saves the page's active perspective. The
                        // current one is handled after the loop, so the user's perspective stays
                        // active until every other product perspective is gone.
                        if( pd != currentPerspective )
                        {
                            page.setPerspective( pd );
                            monitor.subTask( CLOSE_PERS_MF.format( new String[] { pd.getLabel() } ));

                            page.savePerspectiveAs( pd );
                            // The third argument closes the page when this was its last open
                            // perspective. The page may be gone by the time the current
                            // perspective is restored below.
                            page.closePerspective( pd, true, true );
                        }
                    }
                }
                if( currentPerspective != null )
                {
                    page.setPerspective( currentPerspective );
                    if ( perspectiveIDs.contains( currentPerspective.getId() ) )
                    {
                        monitor.subTask( CLOSE_PERS_MF.format( new String[] { currentPerspective.getLabel() } ));

                        page.savePerspectiveAs( currentPerspective );
                        page.closePerspective( currentPerspective, true,
                                true );
                    }
                }
            }
        }
    }

    private static final MessageFormat CLOSE_VIEW_MF = new MessageFormat(
            Messages.WorkbenchUtil_closeViewMsg );

    private static final MessageFormat REOPEN_VIEW_MF = new MessageFormat(
            Messages.WorkbenchUtil_reopenViewMsg );

    private static void closeProductViewParts( final Collection bundleIdentifiers, final IProgressMonitor monitor, final boolean reopen )
    {
        Collection viewIDs = collectExtensionIDs( bundleIdentifiers, PlatformUI.PLUGIN_ID + ".views", "view" ); //$NON-NLS-1$ //$NON-NLS-2$
        Collection editorIDs = collectExtensionIDs( bundleIdentifiers,
                PlatformUI.PLUGIN_ID + ".editors", "editor" ); //$NON-NLS-1$ //$NON-NLS-2$

        SanctUiPlugin.debug( "Closing views " + viewIDs ); //$NON-NLS-1$
        SanctUiPlugin.debug( "Closing editors " + editorIDs ); //$NON-NLS-1$

        IWorkbenchWindow[] winList = PlatformUI.getWorkbench()
                .getWorkbenchWindows();
        for ( int i = 0; i < winList.length; i++ )
        {
            IWorkbenchPage[] pageList = winList[ i ].getPages();
            for ( int j = 0; j < pageList.length; j++ )
            {
                IWorkbenchPage page = pageList[ j ];
                IPerspectiveDescriptor currentPerspective = page.getPerspective();

                // handle the current perspective first
                if ( currentPerspective != null )
                {
                    if ( reopen )
                    {
                        monitor.subTask( REOPEN_PERS_MF.format( new String[] { currentPerspective.getLabel() } ));
                        page.savePerspectiveAs( currentPerspective );
                    }
                    else
                    {
                        monitor.subTask( CLOSE_PERS_MF.format( new String[] { currentPerspective.getLabel() } ));
                    }

                    closeProductViewParts( page, viewIDs, editorIDs );
                }

                // now proceed to process perspectives
                IPerspectiveDescriptor[] perspectives = page
                        .getOpenPerspectives();

                for ( int k = 0; k < perspectives.length; k++ )
                {
                    IPerspectiveDescriptor pd = perspectives[ k ];
                    if ( pd == currentPerspective )
                    {
                        continue; // skipping currentPerspective
                    }

                    page.setPerspective( pd );
                    if ( reopen )
                    {
                        monitor.subTask( REOPEN_VIEW_MF.format( new String[] { pd.getLabel() } ));
                        // Saving the layout while the product views are still open makes it the
                        // perspective's stored definition, so the later resetPerspective() brings
                        // those views back. In close mode nothing is saved, so the hidden views
                        // stay hidden.
                        page.savePerspectiveAs( pd );
                    }
                    else
                    {
                        monitor.subTask( CLOSE_VIEW_MF.format( new String[] { pd.getLabel() } ));
                    }

                    closeProductViewParts( page, viewIDs, editorIDs );
                }

                // The resets run in a separate pass, after views and editors have been closed in
                // every open perspective of the page. Each reset therefore restores the layout
                // saved just before the views were hidden.
                if ( reopen )
                {
                    for ( int k = 0; k < perspectives.length; k++ )
                    {
                        IPerspectiveDescriptor pd = perspectives[ k ];
                        if ( pd == currentPerspective )
                        {
                            continue; // skipping currentPerspective
                        }

                        page.setPerspective( pd );
                        page.resetPerspective();
                    }

                }

                // finally reset currentPerspective
                if ( currentPerspective != null )
                {
                    // The current perspective is activated and reset last, so the page ends on the
                    // perspective the user had before the call.
                    page.setPerspective( currentPerspective );
                    if ( reopen )
                    {
                        page.resetPerspective();
                    }
                }
            }
        }
    }

    private static void closeProductViewParts( final IWorkbenchPage page, final Collection viewIDs, final Collection editorIDs )
    {
        // close the views ...
        IViewReference[] currentViewRef = page.getViewReferences();
        for ( int viewIdx = 0; viewIdx < currentViewRef.length; viewIdx++ )
        {
            IViewReference viewRef = currentViewRef[ viewIdx ];
            if ( viewIDs.contains( viewRef.getId() ) )
            {
                // Views are hidden one at a time by reference; this also hides views that were
                // never instantiated.
                page.hideView( viewRef );
            }
        }

        // close the editors ...
        ArrayList editorsToClose = new ArrayList();
        IEditorReference[] editorRef = page.getEditorReferences();
        for ( int editorIdx = 0; editorIdx < editorRef.length; editorIdx++ )
        {
            IEditorReference editor = editorRef[ editorIdx ];
            if ( editorIDs.contains( editor.getId() ) )
            {
                editorsToClose.add( editor );
            }
        }
        // Editors are collected first and closed in one call with save set to true, so dirty
        // editors prompt the user before closing.
        page.closeEditors( ( IEditorReference[] )editorsToClose
                .toArray( new IEditorReference[ editorsToClose.size() ] ), true );

    }

    /**
     * Collects the extension id's for the extensions in the passed list of
     * bundles.
     *
     * @param bundleIdentifiers
     *            the list of bundle ids
     * @param extensionID
     *            the extension id
     * @param configElement
     *            the configuration element id
     * @return the collection fo extension id's
     */
    private static Collection collectExtensionIDs(
            final Collection bundleIdentifiers, final String extensionID, final String configElement )
    {
        final ArrayList extensionIDs = new ArrayList();

        final IExtensionPoint point = Platform.getExtensionRegistry()
                .getExtensionPoint( extensionID );

        final IExtension extensions[] = point.getExtensions();
        for ( int i = 0; i < extensions.length; i++ )
        {
            IExtension extension = extensions[ i ];

            boolean suitableExtension = false;
            // The namespace identifier is the symbolic name of the contributing bundle, so it can
            // be compared with bundle ids.
            String namespace = extension.getNamespaceIdentifier();
            // A null collection means every extension contributed by a licensed bundle qualifies.
            // A non-null collection, even an empty one, is matched against the namespace
            // literally.
            if( bundleIdentifiers == null ) {
                // namespace identifier corresponds to the bundle Id
                final Bundle bundle = Platform.getBundle( namespace );
                if( isLicensedBundle( bundle ) ) {
                    suitableExtension = true;
                }
            } else {
                if ( bundleIdentifiers.contains( namespace ) )
                {
                    suitableExtension = true;
                }
            }

            if ( suitableExtension )
            {
                IConfigurationElement[] elements = extension
                        .getConfigurationElements();
                for ( int j = 0; j < elements.length; j++ )
                {
                    // Only the top-level elements of each extension are examined. Elements without
                    // an "id" attribute are skipped, and the same id may be added more than once.
                    if ( configElement.equals( elements[ j ].getName() ) )
                    {
                        String id = elements[ j ].getAttribute( "id" ); //$NON-NLS-1$
                        if ( id != null )
                        {
                            extensionIDs.add( id );
                        }
                    }
                }
            }
        }
        return extensionIDs;
    }


    /* ################################################################# */
    /* Workbench stuff */


    /**
     * Returns whether the environment is headless.
     * 
     * @return Returns <code>true</code> for headless otherwise
     *         <code>false</code>.
     */
    public static boolean isHeadless() 
    {
        boolean isHeadless = true;
        // This reports headless both before the workbench starts and after it has closed.
        if ( PlatformUI.isWorkbenchRunning() ) 
        {
            isHeadless = false;
        }
        return isHeadless;
    }


    /**
     * Returns the workbench instance.
     * 
     * @return Returns the workbench instance.
     */
    public static IWorkbench getWorkbench() 
    {
        return PlatformUI.getWorkbench();
    }

    /**
     * Safe execuate an <code>Runnable</code> in the UI thread without any
     * problems if the current thread isn't the UI thread or the environment is
     * headless.
     * 
     * @param composite
     *            Helper Control from which to obtain the display.
     * @param toRun
     *            The Code block to run in the UI-Thread
     */
    public static void safeUiExec( final Composite composite, final Runnable toRun ) 
    {
        // There are three cases. Headless runs inline on the calling thread. Off the UI thread the
        // work is queued with asyncExec, so this returns before toRun has run. On the UI thread it
        // runs synchronously.
        if ( isHeadless() ) 
        {
            toRun.run();
        }
        else if ( Display.getCurrent() == null ) 
        {
            // Not in UI-Thread => OK
            Display display = null;
            // The display is looked up in order: the composite, then the workbench, then the SWT
            // default display.
            if ( composite != null ) 
            {
                display = composite.getDisplay();
            }
            if ( display == null ) 
            {
                display = getWorkbench().getDisplay();
                if ( display == null ) 
                {
                    // Page et. al. is not open => use Default Display
                    display = Display.getDefault();
                }
            }
            if ( display != null ) 
            {
                display.asyncExec( toRun );
            }
        }
        else
        {
            // In UI-Thread => Execute
            toRun.run();
        }
    }


    /**
     * Finds a view.
     * 
     * @param viewId
     *            The view id
     * @param showExisting
     *            Also show the view if not already instantiated
     * @return Returns an instance of <code>IViewPart</code> or
     *         <code>null</code> if the view cannot be found.
     */
    public static IViewPart findViewPart( final String viewId, final boolean showExisting ) 
    {
        IViewPart viewPart = null;
        IWorkbenchPage workbenchPage = getActiveWorkbenchPage();
        if ( workbenchPage == null )
        {
            return null;
        }
        IViewReference viewReference = workbenchPage.findViewReference( viewId );
        if ( viewReference != null ) 
        {
            // With showExisting false, a view that has not been created yet yields null rather
            // than being instantiated.
            viewPart = viewReference.getView( showExisting );
        }
        return viewPart;
    }


    /**
     * Shows a view in the active workbench page.
     * 
     * @param viewId
     *            id of the view
     * @return an instance of <code>IViewPart</code> or <code>null</code> if
     *         the view is not visible because of not accessable workbench
     *         entities.
     * @throws PartInitException
     */
    public static IViewPart showViewPart( final String viewId ) throws PartInitException 
    {
        IViewPart viewPart = null;
        IWorkbenchPage workbenchPage = getActiveWorkbenchPage();
        if ( workbenchPage == null ) 
        {
            return null;
        }
        // Opens and activates the view, or creates it if it is not open; PartInitException
        // propagates to the caller.
        viewPart = workbenchPage.showView( viewId );
        return viewPart;
    }


    /**
     * Returns the <code>IWorkbenchPart</code> of the active page.
     * 
     * @return Returns the <code>IWorkbenchPart</code> of the active page or
     *         <code>null</code> if no page is open or the workbench was not
     *         started.
     */
    public static IWorkbenchPart getActiveWorkbenchPart() 
    {
        IWorkbenchPart workbenchPart = null;
        IWorkbenchPage workbenchPage = getActiveWorkbenchPage();
        if ( workbenchPage == null ) 
        {
            return null;
        }
        workbenchPart = workbenchPage.getActivePart();
        return workbenchPart;
    }


    /**
     * Returns the <code>IWorkbenchPage</code> of the active window.
     * 
     * @return Returns the <code>IWorkbenchPage</code> of the active window or
     *         <code>null</code> if the workbench was not started.
     */
    public static IWorkbenchPage getActiveWorkbenchPage() 
    {
        IWorkbenchPage workbenchPage = null;
        IWorkbenchWindow workbenchWindow = getActiveWorkbenchWindow();
        if ( workbenchWindow == null ) 
        {
            return null;
        }
        workbenchPage = workbenchWindow.getActivePage();
        return workbenchPage;
    }


    /**
     * Returns the active workbench window.
     * 
     * @return Returns the active workbench window or <code>null</code> if the
     *         workbench wasn't started.
     */
    public static IWorkbenchWindow getActiveWorkbenchWindow() 
    {
        IWorkbenchWindow workbenchWindow = null;
        IWorkbench workbench = PlatformUI.getWorkbench();
        if ( workbench == null ) 
        {
            return null;
        }
        workbenchWindow = workbench.getActiveWorkbenchWindow();
        
        if ( workbenchWindow == null ) 
        {
            Shell activeShell = getActiveShell();
            for ( IWorkbenchWindow window : workbench.getWorkbenchWindows() ) 
            {
                if ( activeShell != null && window.getShell() == activeShell ) 
                {
                    workbenchWindow = window;
                }
            }
        }
        if ( workbenchWindow == null ) 
        {
            // Fallback when no window is active, for example when called off the UI thread: the
            // first window in the workbench's list is returned, or null if there are none.
            IWorkbenchWindow[] workbenchWindows = workbench.getWorkbenchWindows();
            if ( workbenchWindows == null ) 
            {
                return null;
            }
            if ( workbenchWindows.length == 0 ) 
            {
                return null;
            }
            /*
             * returns first element in list when getActiveWorkbenchWindow() == null
             */
            workbenchWindow = workbenchWindows[ 0 ];
        }
        return workbenchWindow;
    }


    /**
     * Returns the active shell.
     * 
     * @return Returns the active shell or <code>null</code> if display or a
     *         shell couldn't be returned.
     */
    public static Shell getActiveShell() 
    {
        Shell activeShell = null;
        final Display display = getActiveDisplay();
        if ( display != null ) 
        {
            final Shell[] shells = new Shell[ 1 ];
            // syncExec blocks the caller until the UI thread has run the query. The one-element
            // array carries the result out of the anonymous class.
            display.syncExec( new Runnable() 
            {

                public void run() 
                {
                    shells[ 0 ] = display.getActiveShell();
                }

            } );
            activeShell = shells[ 0 ];
        }
        return activeShell;
    }


    /**
     * Returns the active disply instance.
     * 
     * @return Returns the active disply or the default display if current
     *         display wasn't found.
     */
    public static Display getActiveDisplay() 
    {
        Display display = Display.getCurrent();
        if ( display == null ) 
        {
            // Display.getDefault() creates a display if none exists yet.
            display = Display.getDefault();
        }
        return display;
    }


    /**
     * Returns the workbench shell.
     * 
     * @return Returns <code>null</code> if the workbench is not avaliable or
     *         the environment is headless.
     */
    public static Shell getWorkbenchShell() 
    {
        if ( !isHeadless() ) 
        {
            // Unlike getActiveWorkbenchWindow(), there is no fallback here. This returns null
            // whenever no window is active.
            IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if ( workbenchWindow != null ) 
            {
                return workbenchWindow.getShell();
            }
        }
        return null;
    }
}

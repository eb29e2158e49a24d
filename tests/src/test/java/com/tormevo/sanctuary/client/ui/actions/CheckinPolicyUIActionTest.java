package com.tormevo.sanctuary.client.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.client.gateway.SanctGatewayPlugin;
import com.tormevo.sanctuary.client.gateway.actions.ICheckinPolicyAction;
import com.tormevo.sanctuary.client.ui.tests.Ui;

/**
 * Job 23: the check-in policy's countdown and revoke prompt, called off the UI thread as the licensing layer does.
 * The stand-in's policy has a grace period of 0 ms and no parent license, so the prompt's Cancel always ends in
 * WorkbenchUtil.shutdownWorkbench (System.exit): it is not pressed here.
 */
class CheckinPolicyUIActionTest {

    private CheckinPolicyUIAction action;
    private final AtomicInteger shutdowns = new AtomicInteger();

    @BeforeEach
    void createAsTheLayerDoes() throws Exception {
        action = (CheckinPolicyUIAction) SanctGatewayPlugin.createLicensingUi("checkinPolicyAction",
                ICheckinPolicyAction.class);
        action.setCheckinPolicyActionProvider(productId -> shutdowns.incrementAndGet());
    }

    /**
     * Answers an open revoke prompt with OK before the harness closes it: closing it is its Cancel, which shuts the
     * workbench down and exits.
     */
    @AfterEach
    void answerPromptsWithOk() {
        for (Shell prompt : Ui.sync(() -> Stream.of(Ui.display().getShells())
                .filter(s -> !s.isDisposed() && Messages.ICheckinPolicyAction_TITLE.equals(s.getText())).toList())) {
            Ui.press(prompt, IDialogConstants.OK_LABEL);
            Ui.waitUntil("the prompt to close", prompt::isDisposed);
        }
        Ui.run(() -> { });
    }

    @Test
    void countdownEndsThenTheRevokePromptWarnsAndOkReacquires() {
        action.startCheckinPolicy();
        Ui.run(() -> { }); // the countdown has begun
        action.finishCheckinPolicy(); // waits for it to end
        Shell prompt = Ui.shell(Messages.ICheckinPolicyAction_TITLE);
        Ui.find(prompt, Label.class, MessageFormat.format(Messages.ICheckinPolicyAction_REVOKE, 0L));
        Image warning = Ui.sync(() -> Ui.display().getSystemImage(SWT.ICON_WARNING));
        assertTrue(Ui.findAll(prompt, Label.class).stream().anyMatch(l -> Ui.sync(l::getImage) == warning));
        assertEquals(Set.of(IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL),
                Ui.findAll(prompt, Button.class).stream().map(Ui::text).collect(Collectors.toSet()));
        answerPromptsWithOk();
        assertEquals(0, shutdowns.get());
        assertTrue(PlatformUI.isWorkbenchRunning());
    }

    /**
     * Finishing while a countdown runs cancels it for the revoke prompt, which does not keep the license. The
     * stand-in's grace period is 0 ms, so the countdown is run here as startCheckinPolicy runs it, for a minute.
     */
    @Test
    void finishingDuringTheCountdownDoesNotKeepTheLicense() throws Exception {
        AtomicBoolean kept = new AtomicBoolean();
        ProgressMonitorDialog countdown = Ui.sync(() -> new ProgressMonitorDialog(Ui.workbenchShell()));
        field("checkinPolicyStartDlg").set(null, countdown);
        AtomicBoolean active = (AtomicBoolean) field("isCheckinPeriodActive").get(null);
        active.set(true);
        Ui.async(() -> {
            try {
                countdown.run(true, true, action.new GraceCheckinPeriodOperation(60_000));
            } catch (InterruptedException e) {
                kept.set(true);
            } catch (InvocationTargetException e) {
            }
            countdown.close();
            active.set(false);
        });
        Ui.waitUntil("the countdown to show", () -> Ui.sync(() -> countdown.getShell() != null));
        action.finishCheckinPolicy(); // cancels the countdown and waits for it to end
        Ui.shell(Messages.ICheckinPolicyAction_TITLE);
        field("checkinPolicyStartDlg").set(null, null);
        assertFalse(kept.get(), "the license is not kept");
    }

    /** The action's static field of that name. */
    private static Field field(String name) throws ReflectiveOperationException {
        Field field = CheckinPolicyUIAction.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    void aCancelledCountdownKeepsTheLicenseUnlessTheRevokePromptIsUp() throws Exception {
        List<String> shown = new ArrayList<>();
        NullProgressMonitor cancelOnFirstStep = new NullProgressMonitor() {
            @Override
            public void beginTask(String name, int totalWork) {
                shown.add(name);
            }

            @Override
            public void subTask(String name) {
                shown.add(name);
                setCanceled(true);
            }
        };
        IRunnableWithProgress twelveMinutes = action.new GraceCheckinPeriodOperation(12 * 60_000);
        assertThrows(InterruptedException.class, () -> twelveMinutes.run(cancelOnFirstStep), "the license is kept");
        cancelOnFirstStep.setCanceled(false);
        IRunnableWithProgress ninetySeconds = action.new GraceCheckinPeriodOperation(90_000);
        assertThrows(InterruptedException.class, () -> ninetySeconds.run(cancelOnFirstStep));
        assertEquals(List.of(Messages.ICheckinPolicyAction_ACTIVE,
                MessageFormat.format(Messages.ICheckinPolicyAction_REMAINING_MINUTES, 12L),
                Messages.ICheckinPolicyAction_ACTIVE,
                MessageFormat.format(Messages.ICheckinPolicyAction_REMAINING_SECONDS, 90L)), shown);

        action.finishCheckinPolicy();
        Ui.shell(Messages.ICheckinPolicyAction_TITLE);
        twelveMinutes.run(cancelOnFirstStep); // cancelled for the revoke prompt: ends without keeping the license
    }
}

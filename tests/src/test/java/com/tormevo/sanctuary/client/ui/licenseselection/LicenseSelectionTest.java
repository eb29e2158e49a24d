/*
 * Opens the license selection dialog and the restart prompt through their real entry points and
 * checks what they show and what they leave behind. It then calls the filters of
 * LicenseSelectionUtil on Product subclasses built by license(), each with a fixed random key and
 * set of custom attributes. Dialogs are opened with Ui.async so the test thread can find and press
 * them, and widget state is read back with Ui.sync.
 */
package com.tormevo.sanctuary.client.ui.licenseselection;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.tormevo.sanctuary.c8.ILicenseFilter;
import com.tormevo.sanctuary.c8.IProductConfigurationItem;
import com.tormevo.sanctuary.c8.Product;
import com.tormevo.sanctuary.c8.ProductConfiguration;
import com.tormevo.sanctuary.client.ui.tests.Ui;
import com.tormevo.sanctuary.client.ui.wizard.SanctuaryWizardFactory;

/**
 * Job 13: choosing the active license. The stand-in holds no licenses and configures no product for the selection, so
 * the dialog has nothing to offer; the selection rules are tried on licenses built for the test.
 */
class LicenseSelectionTest {

    @Test
    void theSelectionFindsNoLicenseAndClosesWithoutARestart() {
        // The dialog is modal, so it is launched asynchronously; a synchronous launch would block
        // until the dialog closed.
        Ui.async(SanctuaryWizardFactory::launchLicenseSelectionDialog); // as the licensing menu's item does

        Shell dialog = Ui.shell(Messages.LicenseSelectionDialog_TITLE);
        // The failure message lists every text found, to show what the dialog displayed instead.
        assertTrue(texts(dialog).contains(Messages.LicenseSelectionDialog_NO_LICENSE_FOUND_DESC), texts(dialog).toString());
        assertFalse(Ui.sync(Ui.find(dialog, Button.class, Messages.LicenseSelectionDialog_OK)::isEnabled));
        assertFalse(Ui.sync(Ui.find(dialog, Button.class, Messages.LicenseSelectionDialog_SHOW_STARTUP)::getSelection));
        Ui.press(dialog, Messages.LicenseSelectionDialog_CLOSE); // restart mode: Close, not Cancel
        Ui.waitUntil("the dialog to close", dialog::isDisposed);

        assertEquals(List.of(), Ui.closeExtraShells(), "no restart prompt");
        assertFalse(SanctuaryWizardFactory.isRestartRequired());
        // Without a selection, no random key is stored for product id 4100.
        assertNull(ProductConfiguration.getStoredRndKey(4100), "nothing selected");
    }

    @Test
    void theRestartPromptKeepsTheWorkbenchOnNo() {
        Ui.async(LicenseSelectionUtil::promptToRestartWorkbench);

        Shell prompt = Ui.shell(Messages.LicenseSelectionUtil_RESTART_REQUIRED_TITLE);
        Ui.find(prompt, Label.class, Messages.LicenseSelectionUtil_RESTART_REQUIRED_MESSAGE);
        Ui.press(prompt, IDialogConstants.NO_LABEL.replace("&", ""));
        Ui.waitUntil("the prompt to close", prompt::isDisposed);
        // Answering No must leave the workbench running rather than closing.
        assertFalse(Ui.sync(() -> PlatformUI.getWorkbench().isClosing()));
    }

    @Test
    void filtersKeepTheLicensesOfTheProductAndItsSelection() {
        Product a = license(4100, 1, "A", "Pro"), b = license(4100, 1, "B"), other = license(4200, 1, "A", "Pro");
        // Besides the null entry, the filter by product id keeps a and b, in their order, and
        // drops other, whose product id is 4200.
        Product[] all = {a, null, b, other};
        assertArrayEquals(new Product[] {a, b}, LicenseSelectionUtil.getProductsFilteredByProdId(all, 4100));

        // Only a passes: other has key A but product id 4200, b has key B, and key C matches no
        // license. An empty key list keeps nothing.
        ILicenseFilter selection = new LicenseSelectionUtil.SelectionFilter(new String[] {"A", "C"}, 4100);
        assertArrayEquals(new Product[] {a}, LicenseSelectionUtil.getProductInfoSet(all, selection));
        assertArrayEquals(new Product[0],
                LicenseSelectionUtil.getProductInfoSet(all, new LicenseSelectionUtil.SelectionFilter(new String[0], 4100)));

        // Among the licenses with product id 4100 only a carries "Pro"; other carries it but has
        // product id 4200.
        assertArrayEquals(new Product[] {a}, LicenseSelectionUtil.getProductsFilteredByCustomAttrName(all, "Pro", 4100));
        // Both licenses carry baseLicense; skuless differs from base only by its SKU, 0xff instead
        // of 1, and the filter rejects it.
        Product skuless = license(4100, 0xff, "D", "baseLicense"), base = license(4100, 1, "E", "baseLicense");
        ILicenseFilter attributes = new LicenseSelectionUtil.CustomAttributeFilter(4100, new String[] {"baseLicense"});
        assertFalse(attributes.accept(skuless), "a skuless product's base license alone does not count");
        assertTrue(attributes.accept(base));

        // The items name baseLicense and Pro. Key A with license a passes because a carries Pro.
        // Key E with base fails because base carries only baseLicense. Key B with a fails because
        // a's key is A.
        List<IProductConfigurationItem> items = List.of(item("baseLicense"), item("Pro"));
        assertTrue(new LicenseSelectionUtil.RndKeyConfigItemsFilter(4100, "A", items).accept(a));
        assertFalse(new LicenseSelectionUtil.RndKeyConfigItemsFilter(4100, "E", items).accept(base), "base license only");
        assertFalse(new LicenseSelectionUtil.RndKeyConfigItemsFilter(4100, "B", items).accept(a), "another slip");
    }

    /** A license of a product from the slip of that random key, with these custom attributes set. */
    private static Product license(int productId, int skuId, String slip, String... attributes) {
        return new Product(productId, skuId, "Product " + productId) {
            @Override
            public String getRandomKey() {
                return slip;
            }

            @Override
            public String getCustomAttributeValue(String name) {
                // A set attribute reads as "T" and an unset one as null, which is all the filters
                // test for.
                return List.of(attributes).contains(name) ? "T" : null;
            }
        };
    }

    private static IProductConfigurationItem item(String attribute) {
        return new Item(attribute, attribute, true);
    }

    record Item(String getCustomAttributeName, String getDisplayName, boolean isMandatory) implements IProductConfigurationItem {
    }

    /** The texts of the labels and read-only texts (the title area's message) in the shell, trimmed. */
    private static List<String> texts(Shell shell) {
        List<String> texts = new ArrayList<>();
        for (Control control : Ui.findAll(shell, Control.class)) {
            // Only labels and texts contribute; buttons and other controls are skipped.
            if (control instanceof Label || control instanceof Text) {
                texts.add(Ui.text(control).trim());
            }
        }
        return texts;
    }
}

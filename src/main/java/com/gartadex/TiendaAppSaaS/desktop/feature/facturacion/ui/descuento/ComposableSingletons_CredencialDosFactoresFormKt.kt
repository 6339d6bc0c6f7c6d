/*
 * Keeps fixed composable lambdas for the two-factor credential form: an empty block, a QrCode2
 * icon and a Key icon, and a one-line "Cancelar" label. It also builds a sample
 * CredencialDosFactoresForm, drawn inside AppSurface by a last lambda that calls the form lambda
 * through this object, so those two must be kept together.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletons_CredencialDosFactoresFormKt {
    // Static lambdas and values hoisted out of Composables by the Compose compiler.
    internal val `lambda$1541954701`: @Composable () -> Unit =
        @Composable { }

    /**
     * The QR and key icons both use 16 dp and a null second argument, so changing one without the
     * other makes them differ in size.
     */
    internal val `lambda$-730206723`: @Composable () -> Unit =
        @Composable { AppIcon(
            AppIcons.QrCode2,
            null,
            Modifier.size(16.dp)
        ) }

    internal val `lambda$572462648`: @Composable () -> Unit =
        @Composable { AppIcon(
            AppIcons.Key,
            null,
            Modifier.size(16.dp)
        ) }

    /**
     * The RowScope receiver means this label can only be placed in a row-scoped slot, and maxLines
     * = 1 stops "Cancelar" from wrapping.
     */
    internal val `lambda$1110416084`: @Composable RowScope.() -> Unit =
        @Composable { AppText("Cancelar", maxLines = 1) }

    /**
     * Sample form with false and null as its first two arguments, the "Validar y aplicar" label,
     * no-op callbacks, a 400 dp width with 20 dp padding, a 140 dp value, and validarCodigo always
     * returning null.
     */
    internal val `lambda$-355714710`: @Composable () -> Unit =
        @Composable { CredencialDosFactoresForm(
            false,
            null,
            "Validar y aplicar",
            { _, _ -> },
            { },
            Modifier
                .width(400.dp)
                .padding(20.dp),
            140.dp,
            validarCodigo = { null }
        ) }

    /**
     * Draws the sample form above on an AppSurface background.
     */
    internal val `lambda$-724469557`: @Composable () -> Unit =
        @Composable { AppSurface { ComposableSingletons_CredencialDosFactoresFormKt.`lambda$-355714710`() } }

}

/*
 * Holds composable lambdas stored once as vals on an object, so every caller reuses the same
 * instance. Two render CompartirDocumentoDialog with documentoEjemplo() data and default
 * CompartirDocumentoCallbacks; two supply identical icon-and-"Enviar" row content; one shows "@".
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object ComposableSingletonsCompartirDocumentoDialogKt {

    /**
     * Filters the sample's archivos to keys whose enum name starts with "CARTA" (CARTA_PDF is
     * kept) and sets CARTA_PDF, then passes the pair true to "Archivo guardado".
     */
    internal val lambda_22522690: @Composable () -> Unit = {
        CompartirDocumentoDialog(
            documentoEjemplo().copy(
                // Solo los formatos CARTA
                documentoEjemplo().archivos.filterKeys { it.name.startsWith("CARTA") },
                FormatoCompartir.CARTA_PDF
            ),
            true to "Archivo guardado",
            CompartirDocumentoCallbacks()
        )
    }

    /**
     * Same dialog with the unfiltered sample and null in place of that pair.
     */
    internal val lambda_1182522549: @Composable () -> Unit = {
        CompartirDocumentoDialog(documentoEjemplo(), null, CompartirDocumentoCallbacks())
    }

    /**
     * The RowScope receiver lets this fill a row: a 16dp icon, a 6dp gap, then the label.
     */
    internal val lambda_873689707: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Send, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Enviar")
    }

    internal val lambda_1657749300: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Send, null, Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Enviar")
    }

    internal val lambda_296514272: @Composable () -> Unit = {
        AppText("@")
    }
}

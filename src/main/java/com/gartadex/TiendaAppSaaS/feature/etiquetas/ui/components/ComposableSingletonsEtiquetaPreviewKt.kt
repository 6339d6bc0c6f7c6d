/*
 * Holds two composable lambdas that preview the label components with SAMPLE_CONTENIDO and
 * RenderizadorVacio. Both build the default PlantillaLayout from an empty CamposEtiqueta at the
 * 2x1 size. One previews a single label, and the other previews a letter sheet with 30 labels, the
 * flag set to true and line-style cut guides.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

/**
 * Because these are vals in an object, each lambda is created once, when the object is first
 * accessed, and is then shared by every caller.
 */
internal object ComposableSingletonsEtiquetaPreviewKt {
    // Vista previa de una sola etiqueta 2x1 con el contenido de muestra.
    internal val previewEtiqueta: @Composable () -> Unit = {
        EtiquetaPreview(
            RenderizadorVacio,
            SAMPLE_CONTENIDO,
            PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.DOS_POR_UNO),
            Modifier.padding(16.dp),
        )
    }

    // Vista previa de una hoja carta con 30 etiquetas 2x1 y guías de corte en líneas.
    internal val previewHoja: @Composable () -> Unit = {
        HojaPreview(
            RenderizadorVacio,
            SAMPLE_CONTENIDO,
            PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.DOS_POR_UNO),
            TamanoEtiqueta.DOS_POR_UNO,
            TamanoHoja.CARTA,
            30,
            true,
            EstiloGuiaCorte.LINEAS,
            Modifier.padding(16.dp),
        )
    }
}

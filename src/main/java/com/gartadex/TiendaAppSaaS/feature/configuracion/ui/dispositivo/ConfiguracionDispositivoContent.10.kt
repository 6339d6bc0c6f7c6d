package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

// Card body that lays out the company sections in rows of one or two columns,
// depending on the available width.
@Composable
private fun BoxWithConstraintsScope.ConfigEmpresaCardContent(
    secciones: List<Pair<String, List<Pair<String, String>>>>
) {
    // Below 620 dp every section gets its own full-width row.
    val columnas = if (maxWidth >= 620.dp) 2 else 1
    val espacioColumnas = Dimens.spaceExtraLarge * 2

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // chunked leaves the last row shorter when two columns hold an odd number of sections,
        // e.g. 3 sections give rows of 2 and 1. An empty list draws no rows.
        secciones.chunked(columnas).forEach { fila ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(espacioColumnas),
                verticalAlignment = Alignment.Top,
            ) {
                fila.forEach { (titulo, filas) ->
                    Column(modifier = Modifier.weight(1f)) {
                        EmpresaSectionLabel(titulo)
                        filas.forEach { (etiqueta, valor) -> EmpresaFila(etiqueta, valor) }
                    }
                }
                // Fill the remaining cells of an incomplete row so columns stay aligned
                repeat(columnas - fila.size) { Spacer(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Flow-row content of the Chips selector: one filter chip per option,
// marked as selected when it matches the current selection.
@Composable
private fun FlowRowScope.chipsFlowContent(
	opciones: List<Int>,
	seleccion: Int,
	onClick: (Int) -> Unit,
	enabled: Boolean,
	texto: (Int) -> String,
) {
	// Each chip's click lambda is remembered per option and callback, so recompositions reuse it.
	// Duplicate options all show as selected, and an empty list draws no chips.
	opciones.forEach { opcion ->
		AppFilterChip(
			selected = opcion == seleccion,
			onClick = remember(onClick, opcion) { { onClick(opcion) } },
			label = { AppText(texto(opcion)) },
			enabled = enabled,
		)
	}
}

/*
 * Holds ready-made composable lambdas as fields of one object, so each is built once and then
 * reused. One draws the "Cancelar" label inside a row. The other shows GastoFiltroDialog with
 * fixed data: a REGISTRADO draft, two classifications with four accounts in all, false, null and
 * five empty callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.ClasificacionCuentasGastoResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.CuentaContableGastoItem
import com.gartadex.TiendaAppSaaS.feature.gastos.model.EstadoGasto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

/**
 * The draft's 1 and 11 equal the ids of the first classification and of its first account, "5101".
 * Change them together so the sample stays consistent.
 */
@Suppress("UNUSED")
object ComposableSingletonsGastoFiltroDialogKt {

	// Content of the cancel text button
	internal val `lambda$1851115105`: @Composable RowScope.() -> Unit = {
		AppText("Cancelar")
	}

	// Filter dialog shown with fixed sample data
	internal val `lambda$-1178500141`: @Composable () -> Unit = {
		GastoFiltroDialog(
			GastoFiltroDraft(
				EstadoGasto.REGISTRADO,
				1,
				11
			),
			LocalDate(2026, 10, 25),
			listOf(
				ClasificacionCuentasGastoResponse(
					1,
					"OPE",
					"Operativos",
					listOf(
						CuentaContableGastoItem(
							11,
							"5101",
							"Energía eléctrica"
						),
						CuentaContableGastoItem(
							12,
							"5102",
							"Agua"
						),
						CuentaContableGastoItem(
							13,
							"5103",
							"Alquiler del local"
						)
					)
				),
				ClasificacionCuentasGastoResponse(
					2,
					"ADM",
					"Administrativos",
					listOf(
						CuentaContableGastoItem(
							21,
							"5201",
							"Papelería"
						)
					)
				)
			),
			false,
			null,
			{},
			{},
			{},
			{},
			{}
		)
	}
}

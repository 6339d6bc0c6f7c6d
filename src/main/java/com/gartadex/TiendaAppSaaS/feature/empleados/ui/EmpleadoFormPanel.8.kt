package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoContrato
import com.gartadex.TiendaAppSaaS.feature.empleados.model.TipoEmpleado
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Section of the employee form that holds the job, department, employee type,
// contract type and start-date fields.
@Composable
internal fun ColumnScope.SeccionEmpleado(
    form: EmpleadoFormState,
    bloqueado: Boolean,
    update: ((EmpleadoFormState) -> EmpleadoFormState) -> Unit,
    cs: ColorScheme,
    eligiendoFecha: MutableState<FechaEmpleado?>
) {
    // Both weights are 1f, so the two optional fields split the row width equally.
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium), verticalAlignment = Alignment.Top) {
        AppTextField(form.cargo, { actualizarCargo(update, it) }, Modifier.weight(1f),
            "Cargo (opcional)",
            supportingText = "Ejemplo: Vendedor, Cajero, Supervisor de bodega, Mesero.",
            leadingIcon = { ContenidoCargo(cs) },
            enabled = !bloqueado)
        AppTextField(form.departamento, { actualizarDepartamento(update, it) }, Modifier.weight(1f),
            "Departamento (opcional)",
            supportingText = "Ejemplo: Ventas, Bodega, Administración, Cocina.",
            leadingIcon = { ContenidoDepartamento(cs) },
            enabled = !bloqueado)
    }
    // Menu order follows the enum's declaration order, and only the entry equal to the current
    // value is marked selected. Choosing one passes a transform to update rather than a finished
    // state, so the change applies to whatever state update holds.
    CampoDesplegableEmpleado("Tipo de empleado *", form.tipoEmpleado.label, AppIcons.ManageAccounts, !bloqueado,
        TipoEmpleado.entries.map { t -> AppMenuOption(t.label, { update { copiarConTipoEmpleado(t, it) } }, t == form.tipoEmpleado) })
    // The explanation is recomputed from the current type on every recomposition.
    Explicacion(descripcionTipoEmpleado(form.tipoEmpleado))
    CampoDesplegableEmpleado("Tipo de contrato *", form.tipoContrato.label, AppIcons.Assignment, !bloqueado,
        TipoContrato.entries.map { t -> AppMenuOption(t.label, { update { copiarConTipoContrato(t, it) } }, t == form.tipoContrato) })
    Explicacion(descripcionTipoContrato(form.tipoContrato))
    // Tapping only records INGRESO in the shared eligiendoFecha state; the form value changes
    // elsewhere. The error shown comes from form.fechaIngresoError.
    CampoFecha(form.fechaIngreso, "Fecha de ingreso *", AppIcons.CalendarMonth, form.fechaIngresoError, !bloqueado,
        "Seleccionar fecha *", "Fecha en que el empleado comenzó a trabajar.", { eligiendoFecha.value = FechaEmpleado.INGRESO })
}

/*
 * Shows a Material 3 date picker inside a dialog and reports the chosen day as a LocalDate.
 * Several parameters come in pairs or triples under different names; each group is merged into one
 * value, the first non-null one winning. Dates travel to and from the picker as UTC midnight epoch
 * milliseconds, so the day a user taps is the day passed back. Days after the maximum cannot be
 * picked. The confirm button only calls the selection callback and does not call onDismiss.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun AppDatePickerDialog(
    initial: LocalDate? = null,
    maximum: LocalDate? = null,
    onDismiss: () -> Unit,
    onSelect: (LocalDate) -> Unit = {},
    // Los mismos datos con los nombres que usan algunas pantallas.
    initialDate: LocalDate? = null,
    maxDate: LocalDate? = null,
    hoy: LocalDate? = null,
    onConfirm: ((LocalDate) -> Unit)? = null,
    onDateSelected: ((LocalDate) -> Unit)? = null,
) {
    // The first non-null of maximum, maxDate and hoy is used; if all are null, there is no upper
    // limit.
    val maximum = maximum ?: maxDate ?: hoy
    // Sin fecha inicial se abre en la fecha maxima, o en hoy.
    val initial = initial ?: initialDate ?: maximum
        ?: kotlin.time.Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
    // onConfirm takes precedence over onDateSelected, which takes precedence over onSelect.
    val onSelect = onConfirm ?: onDateSelected ?: onSelect
    // This is UTC midnight of the maximum day, matching how the picker reports days. With no
    // maximum, Long.MAX_VALUE lets every day pass the check below.
    val maximumMillis =
        maximum?.atStartOfDayIn(TimeZone.UTC)?.toEpochMilliseconds() ?: Long.MAX_VALUE
    // Keyed on maximumMillis, so the picker gets a new filter only when the limit changes.
    val selectable = remember(maximumMillis) {
        object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                utcTimeMillis <= maximumMillis

            /**
             * Years after the maximum's year are hidden from the year list; with no maximum, every
             * year is shown.
             */
            override fun isSelectableYear(year: Int): Boolean =
                maximum == null || year <= maximum.year
        }
    }

    // An explicit initial date is used even if it falls after the maximum.
    val picker = rememberDatePickerState(
        initialSelectedDateMillis = initial
            .atStartOfDayIn(TimeZone.UTC)
            .toEpochMilliseconds(),
        selectableDates = selectable,
    )

    val colores = DatePickerDefaults.colors(
        containerColor = AppTheme.colorScheme.surface,
    )

    // Confirm stays disabled until a day is selected. It decodes the millis in UTC, the same zone
    // used to encode them, so the date does not shift by a day.
    DatePickerDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            AppTextButton(
                onClick = {
                    val selected = picker.selectedDateMillis ?: return@AppTextButton
                    onSelect(
                        Instant
                            .fromEpochMilliseconds(selected)
                            .toLocalDateTime(TimeZone.UTC)
                            .date,
                    )
                },
                enabled = picker.selectedDateMillis != null,
            ) {
                Text(AppStrings.Common.OK)
            }
        },
        dismissButton = {
            AppTextButton(
                onClick = onDismiss,
            ) {
                Text(AppStrings.Common.CANCEL)
            }
        },
        shape = AppTheme.shapes.large,
        colors = colores,
    ) {
        // The mode toggle lets the user switch between the calendar and typed input.
        DatePicker(
            state = picker,
            // Evita que ocupe más de 510dp.
            modifier = Modifier.heightIn(max = 510.dp),
            colors = colores,
            showModeToggle = true,
        )
    }
}

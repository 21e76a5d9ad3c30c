package com.xs.template.base

import androidx.lifecycle.ViewModel

/**
 * Base of the app's view models. The no-arg constructor lets
 * ViewModelProvider.AndroidViewModelFactory create any subclass.
 */
abstract class BaseViewModel : ViewModel()

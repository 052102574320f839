// Stand-in for the maker's config library.
package config

annotation class Value
